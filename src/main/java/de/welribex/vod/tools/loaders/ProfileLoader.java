/*
 * Loads the parent profile and then the profile of each of its sub-accounts, one request per
 * sub-account, and registers them with the SDK interface. The parent becomes the selected profile
 * parent and the sub-account count is set. Each sub-account entry is then updated with its user
 * groups, playlist validity and image. Results are kept in fields and only packed into a
 * ProfileListData in onPostExecute, which also installs the profile-selection top bar and removes
 * the splash screen if it is showing. onPreExecute must run first, since it creates the list that
 * doInBackground fills.
 */
package de.welribex.vod.tools.loaders;

import android.support.v4.app.Fragment;
import android.view.View;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.SubAccount;
import com.siemens.playoutsdk.datamodel.xml.ProfileV2ParserResponse;
import com.siemens.playoutsdk.managers.URLCreator;

import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.topbar.ProfileSelectionTopbarHelper;
import de.welribex.vod.datamodel.ProfileListData;
import de.welribex.vod.tools.general.ErrMessageHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class ProfileLoader extends AsyncLoader<ProfileListData> {

    
    /**
     * Sub-profiles in the order of the parent's sub-account list; filled by doInBackground and
     * handed over in onPostExecute.
     */
    Vector<ProfileV2Item> subProfiles;
    
    ProfileV2ParserResponse parentProfileResponse;
    ProfileV2Item parentProfile;

    
    
    public ProfileLoader(Fragment fg, MainActivity activity) {
        super(fg, activity);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        subProfiles = new Vector<ProfileV2Item>();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            parentProfileResponse = (ProfileV2ParserResponse) PlayoutSdk.getSrtlInterface().getProfileV2(mActivity, null);
            parentProfile = getProfileFromResponse(parentProfileResponse);
            // A missing parent profile, a null sub-account list or any sub-profile that fails to
            // load makes the whole load fail. Sub-profiles added before such a failure stay in the
            // list but are never handed out, because mData is only built on success.
            if( parentProfile == null ) {
            	return false;
            }
            
            PlayoutSdk.getSrtlInterface().setSelectedProfileParent(parentProfile);

            // load infos for every subprofile
            ArrayList<SubAccount> subAccs = parentProfile.getSubAccounts();
        	if( subAccs == null ) {
                return false;
        	}
            
        	PlayoutSdk.getSrtlInterface().setCountSubAccounts(subAccs.size());
        	for (SubAccount subAccount : subAccs) {
        		ProfileV2ParserResponse subProfileResponse = (ProfileV2ParserResponse) PlayoutSdk.getSrtlInterface().getProfileV2(mActivity, subAccount.getSuid());
        		ProfileV2Item subProfile = getProfileFromResponse(subProfileResponse);
                if( subProfile != null ) {
                	subProfiles.add(subProfile);
                	// update the subacc usergroup, playlistvalidity and avatar
                	PlayoutSdk.getSrtlInterface().getSelectedProfileParent().getSubAccount(subAccount.getSuid()).setUserGroups(subProfile.getUserGroups());
                	PlayoutSdk.getSrtlInterface().getSelectedProfileParent().getSubAccount(subAccount.getSuid()).setPlalistValidity(subProfile.getPlaylistValidity());
                	PlayoutSdk.getSrtlInterface().getSelectedProfileParent().getSubAccount(subAccount.getSuid()).setImageUrl(subProfile.getImage());
                } else {
                	return false;
                }
			} 
            return true;
        } catch (CommonError e) {
            ErrMessageHandler.handleCommonError(mActivity, e, mActivity.getResources());
        }
        return false;
    }
    
    /**
     * Returns the profile only when some response item has code notf_24; a null response list, or
     * no item with that code, gives null, which the caller treats as failure.
     */
    private ProfileV2Item getProfileFromResponse(ProfileV2ParserResponse profileResponse) {
    	ProfileV2Item profile = null;
    	ArrayList<ResponseItem> responseItems = profileResponse.getResponses();
    	if (responseItems != null) {
            ResponseItem responseItem = null;
            for (Iterator<ResponseItem> iterator = responseItems.iterator(); iterator.hasNext(); ) {
                responseItem = iterator.next();
                // the profile is only taken when the response carries notf_24
                if (responseItem.getCode().equals("notf_24")) {
                    profile = profileResponse.getProfile();
                    break;
                }
            }
    	}
    	return profile;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            mData = new ProfileListData();
            mData.setResponse(parentProfileResponse);
            mData.setProfile(parentProfile);
            mData.setSubProfiles(subProfiles);

            setOfflineTopbar();
            
            // The splash screen is removed only after a successful load; on failure it stays.
            if( mActivity.getNavigationManager().isSplashFragmentVisible() ) {
            	Logger.log("ProfileLoader", "onPostExecute SplashFragment is visible -> remove it");
            	mActivity.getNavigationManager().removeSplashFragment();
            }
            
        }
    }

    /**
     * Installs the top bar whose click handler ends the session. The old session id is read before
     * the session data is cleared, logout with that id runs on a new thread, and the app flow
     * restarts at once without waiting for the logout to finish.
     */
    protected void setOfflineTopbar() {
        new ProfileSelectionTopbarHelper(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String oldSessionId = PlayoutSdk.getSrtlInterface().getParam(URLCreator.S_ID);
                PlayoutSdk.getSrtlInterface().clearSessionData();
                
                Thread t = new Thread() {
                    public void run() {
                        try {
                            PlayoutSdk.getSrtlInterface().logout(mActivity, oldSessionId);
                        } catch (CommonError e) {
                            ErrMessageHandler.handleCommonError(mActivity, e, mActivity.getResources());
                        }
                    }
                };
                t.start();
                
                mActivity.getNavigationManager().restartAppFlow();
            }
        });
    }

    @Override
    public boolean isUpToDate() {
        return true;
    }
}
