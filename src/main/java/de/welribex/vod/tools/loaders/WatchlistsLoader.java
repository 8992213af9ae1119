/*
 * Loads every sub account of the selected parent profile together with its whitelist and
 * blacklist, and writes the user's edits to those lists back to the server. onPreExecute resets
 * mSubprofiles, doInBackground fills it with one ProfileSrtlItem per sub account, and
 * onPostExecute wraps it in WatchlistsData only on success. mType selects which list is being
 * edited: both update tasks pass that list as the first playlist argument and the other one as the
 * second. updatePlaylists checks the edits and may stop with a dialog. Choosing the negative
 * button in the warning dialog runs updatePlaylistsIfBothPlaylistSelectedAsActive, which sends the
 * edit and switches the other list off.
 */
package de.welribex.vod.tools.loaders;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.SubAccount;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.vod.SeasonItem;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.Playlist;
import com.siemens.playoutsdk.datamodel.xml.PlaylistList;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.dialogs.SimpleDialogFragment;
import de.welribex.vod.datamodel.PlaylistSrtl;
import de.welribex.vod.datamodel.ProfileSrtlItem;
import de.welribex.vod.datamodel.WatchlistsData;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.general.ProgressDialogAsyncTask;
import de.welribex.vod.tools.managers.NotificationManager;

import java.io.Serializable;
import java.util.ArrayList;

public class WatchlistsLoader extends AsyncLoader<WatchlistsData> {
    public static final String TAG = "WatchlistsLoader";
    /**
     * The update tasks handle only these two values; with any other mType their loops touch no
     * profile and send nothing.
     */
    public static final int WATCHLIST_TYPE_WHITELIST = 0;
    public static final int WATCHLIST_TYPE_BLACKLIST = 1;

    /**
     * Filled on the background thread and later read by both update tasks, which send whatever
     * edits the UI has made on these same items.
     */
    private ArrayList<ProfileSrtlItem> mSubprofiles;
    private GetAssetDetailsData mAssetDetail;
    private int mType;
    private MainActivity mMainActivity;
    private ProfileV2Item parentProfile;

    public WatchlistsLoader(Fragment fg, MainActivity activity, GetAssetDetailsData data, int type) {
        super(fg, activity);
        mAssetDetail = data;
        mType = type;
        mMainActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Reset here, before doInBackground runs, so that a second execution does not append to
        // the profiles of the first.
        mSubprofiles = new ArrayList<>();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            parentProfile = PlayoutSdk.getSrtlInterface().getSelectedProfileParent();
            // A missing parent or sub-account list ends the load quietly with false, without an
            // error dialog, and onPostExecute then leaves mData untouched.
            if (parentProfile == null) return false;
            ArrayList<SubAccount> subAccs = parentProfile.getSubAccounts();
            if (subAccs == null) return false;
            for (SubAccount subAccount : subAccs) {
                ProfileSrtlItem profile = new ProfileSrtlItem(subAccount.getSuid(), subAccount.getDisplayName(), subAccount.getImageUrl());
                profile.setUserGroups(subAccount.getUserGroups());
                profile.setPlalistValidity(subAccount.getPlalistValidity());
                // Two playlist requests per sub account, so three sub accounts cost six
                // getPlaylists calls on this thread.
                profile.setWhiteList(getPlaylist("Whitelist", "whitelist", subAccount.getSuid()));
                profile.setBlackList(getPlaylist("Blacklist", "blacklist", subAccount.getSuid()));
                mSubprofiles.add(profile);
            }
        } catch (CommonError e) {
            // Any CommonError ends the load. Profiles added before the failure stay in
            // mSubprofiles, but they are not published because the result is false.
            ErrMessageHandler.handleCommonError(mActivity, e, mActivity.getResources());
            return false;
        }

        return true;
    }

    // Returns the matching playlist of the sub account, or an empty one if none exists yet
    private PlaylistSrtl getPlaylist(String plName, String plType, String suid) throws NetworkError, InternThrowError {
        // The first match in the response wins, and it must equal both the type and the name; a
        // null response or no match yields an empty placeholder with that name and type.
        String postXML = PlayoutSdk.getSrtlInterface().createPostXMLGetPlaylists(null, plName, plType, suid);

        ParserResponse response = PlayoutSdk.getSrtlInterface().getPlaylists(WelribexApplication.getGlobalAppContext(), postXML, false, plName);

        PlaylistSrtl dummyPl;

        if (response != null) {
            for (Playlist pl : ((PlaylistList) response.getData()).getPlaylists()) {
                if (pl.getPlType().equals(plType) && pl.getPlName().equals(plName)) {
                    return new PlaylistSrtl(pl);
                }
            }
        }
        // The placeholder has its name, type and an empty asset list set, so callers can read its
        // size and send create requests with it like a real playlist.
        dummyPl = new PlaylistSrtl(new Playlist());
        dummyPl.setPlName(plName);
        dummyPl.setPlType(plType);
        dummyPl.setAssets(new ArrayList<AssetItem>());
        return dummyPl;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            // On failure mData keeps its previous value rather than being cleared.
            mData = new WatchlistsData();
            mData.setSubProfiles(mSubprofiles);
            mData.setType(mType);
        }
    }


    @Override
    public boolean isUpToDate() {
        // Reports the data as current in every case, so this check never triggers a reload.
        return true;
    }

    public String getAssetId() {
        // Like the getters below, this requires the GetAssetDetailsData passed to the constructor
        // to be non-null and to carry a video item.
        return mAssetDetail.getVideoItem().getId();
    }

    public String getAssetTitle() {
        return mAssetDetail.getVideoItem().getName();
    }

    public int getAssetType() {
        return mAssetDetail.getTypeInt();
    }


    public VideoItem getVideoItem() {
        return mAssetDetail.getVideoItem();
    }

    public ArrayList<SeasonItem> getSeasons() {
        // Only asset type 1 yields the video item's seasons. Every other type gets a new empty
        // list, so callers can iterate without a null check.
        return (getAssetType() == 1) ? mAssetDetail.getVideoItem().getSeasons() : new ArrayList<SeasonItem>();
    }

    public void updatePlaylists() {
        // Uses the checking task, which may stop at a dialog; the forced variant below is reached
        // from that dialog.
        WatchlistsLoader.UpdatePlaylistsWorkertask task = new UpdatePlaylistsWorkertask(getMainActivity());
        task.execute();
    }


    public void updatePlaylistsIfBothPlaylistSelectedAsActive() {
        WatchlistsLoader.UpdatePlaylistsWorkertaskIfBothPlaylistSelectedAsActive task = new UpdatePlaylistsWorkertaskIfBothPlaylistSelectedAsActive(mMainActivity);
        if (task != null) Logger.log("task is null  !!!!");

        task.execute();
    }

    private void showWarningAlreadyAnotherActivePlaylistAndChooseIfChangeActivityOfBothLists(final ProfileSrtlItem profile, final PlaylistSrtl aWhiteList, final PlaylistSrtl aBlackList) {
        // The negative button sends the edit and switches the other list off, then dismisses the
        // dialog; the positive button only dismisses it and sends nothing.
        SimpleDialogFragment.SimpleDialogListener REMINDER_OF_ACTIVE_LISTS_DIALOG_LISTENER = new WatchlistsLoader.SimpleDialogListenerExtended() {

            private static final long serialVersionUID = 6535252190526247506L;

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                updatePlaylistsIfBothPlaylistSelectedAsActive();
                super.onDialogNegativeClick(dialog);
            }

            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                super.onDialogPositiveClick(dialog);
            }
        };

        // Any type other than WATCHLIST_TYPE_WHITELIST gets the blacklist wording and icon.
        if (mType == WATCHLIST_TYPE_WHITELIST) {
            NotificationManager.openWhiteBlackNotificationDialog(mMainActivity.getResources().getString(R.string.subprofile_dialog_active_whitelist_header),
                    mMainActivity.getResources().getString(R.string.subprofile_dialog_active_whitelist_message),
                    mMainActivity.getResources().getString(R.string.subprofile_dialog_active_btn_cancel),
                    mMainActivity.getResources().getString(R.string.subprofile_dialog_active_btn_ok),
                    REMINDER_OF_ACTIVE_LISTS_DIALOG_LISTENER,
                    R.drawable.ico_watchlist
            );
        } else {
            NotificationManager.openWhiteBlackNotificationDialog(mMainActivity.getResources().getString(R.string.subprofile_dialog_active_blacklist_header),
                    mMainActivity.getResources().getString(R.string.subprofile_dialog_active_blacklist_message),
                    mMainActivity.getResources().getString(R.string.subprofile_dialog_active_btn_cancel),
                    mMainActivity.getResources().getString(R.string.subprofile_dialog_active_btn_ok),
                    REMINDER_OF_ACTIVE_LISTS_DIALOG_LISTENER,
                    R.drawable.ico_blacklist
            );
        }
    }

    private void showDialogYouCannotActivateEmptyPlaylist() {
        // Both buttons only log and dismiss, so this dialog is purely informational.
        SimpleDialogFragment.SimpleDialogListener YOU_CANNOT_ACTIVATE_EMPTY_PLAYLIST = new WatchlistsLoader.SimpleDialogListenerExtended() {
            private static final long serialVersionUID = -6949418371878474381L;
        };

        NotificationManager.openNotificationDialog(mMainActivity.getResources().getString(R.string.subprofile_dialog_empty_list_header),
                mMainActivity.getResources().getString(R.string.subprofile_dialog_empty_list_message),
                mMainActivity.getResources().getString(R.string.subprofile_dialog_btn_empty),
                mMainActivity.getResources().getString(R.string.subprofile_dialog_empty_list_btn),
                YOU_CANNOT_ACTIVATE_EMPTY_PLAYLIST
        );
    }


    /**
     * Base listener that logs the click and dismisses the dialog; the anonymous listeners above
     * extend it and add their own behaviour before or after calling super.
     */
    class SimpleDialogListenerExtended implements SimpleDialogFragment.SimpleDialogListener, Serializable {

        private static final long serialVersionUID = -5847889191354764764L;

        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            Logger.log(TAG, "SimpleDialogListenerExtended() positive click!!");
            dialog.dismiss();
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            Logger.log(TAG, "SimpleDialogListenerExtended() negative click!!");
            dialog.dismiss();
        }

    }

    /**
     * Forced update run from the warning dialog: it sends every pending activation change without
     * the empty-list and conflict checks, then makes sure the two lists are not both active.
     */
    private class UpdatePlaylistsWorkertaskIfBothPlaylistSelectedAsActive extends ProgressDialogAsyncTask<Void, Void, Boolean> {

        public UpdatePlaylistsWorkertaskIfBothPlaylistSelectedAsActive(MainActivity caller) {
            super(caller);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // Profiles are passed as (edited list, other list) according to mType, so the code
                // below always speaks of "whitelist" even when the blacklist is the one being
                // edited.
                for (ProfileSrtlItem profile : mSubprofiles) {
                    PlaylistSrtl aWhiteList = profile.getWhiteList();
                    PlaylistSrtl aBlackList = profile.getBlackList();

                    if (mType == WatchlistsLoader.WATCHLIST_TYPE_WHITELIST) {
                        updatePlaylists(profile, aWhiteList, aBlackList);
                    } else if (mType == WatchlistsLoader.WATCHLIST_TYPE_BLACKLIST) {
                        updatePlaylists(profile, aBlackList, aWhiteList);
                    }
                }
            } catch (NetworkError e) {
                ErrMessageHandler.handleCommonError(WatchlistsLoader.this.mActivity, e, WatchlistsLoader.this.mActivity.getResources());
                return false;
            } catch (InternThrowError e) {
                e.printStackTrace();
            }
            // Returns null, not true, on success and after an InternThrowError; only a
            // NetworkError produces false.
            return null;
        }

        protected void updatePlaylists(ProfileSrtlItem profile, PlaylistSrtl aWhiteList, PlaylistSrtl aBlackList) throws NetworkError, InternThrowError {
            // Sends a request if there are new entries or if the active flag changed since
            // loading. For example, a list with no new entries that goes from inactive to active
            // still triggers a request.
            if (aWhiteList.getNewEntries().size() > 0 || (aWhiteList.isActive() != aWhiteList.wasActive())) {
                Logger.log("001 something is selected and activity is changing  !!!!");
                sendCreatePlaylistRequest(aWhiteList.getPlName(), aWhiteList.getPlType(), aWhiteList.getNewEntries(), profile.getSuid(), aWhiteList.isActive());
            }

            if (aWhiteList.isActive() && aBlackList.isActive()) {
                Logger.log("002 whitelist and blacklist should be now both active, but it cannot happened  !!!!");
                // The edited list wins: the other list is sent inactive and with no new entries.
                sendCreatePlaylistRequest(aBlackList.getPlName(), aBlackList.getPlType(), new ArrayList<AssetItem>(), profile.getSuid(), false);
            }
        }

        private void sendCreatePlaylistRequest(String plName, String plType, ArrayList<AssetItem> newEntries, String suid, boolean isActive) throws NetworkError, InternThrowError {
            String postXML = PlayoutSdk.getSrtlInterface().createPostXMLAddToPlaylist(plName, plType, newEntries, isActive, suid);
            PlayoutSdk.getSrtlInterface().createPlaylist(WelribexApplication.getGlobalAppContext(), postXML);
        }
    }

    /**
     * Normal update: it checks each profile's edited list and may stop at the empty-list or the
     * conflict dialog before sending anything for that profile.
     */
    private class UpdatePlaylistsWorkertask extends ProgressDialogAsyncTask<Void, Void, Boolean> {

        public UpdatePlaylistsWorkertask(MainActivity caller) {
            super(caller);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                for (ProfileSrtlItem profile : mSubprofiles) {
                    PlaylistSrtl aWhiteList = profile.getWhiteList();
                    PlaylistSrtl aBlackList = profile.getBlackList();

                    if (mType == WatchlistsLoader.WATCHLIST_TYPE_WHITELIST) {
                        updatePlaylists(profile, aWhiteList, aBlackList);
                    } else if (mType == WatchlistsLoader.WATCHLIST_TYPE_BLACKLIST) {
                        updatePlaylists(profile, aBlackList, aWhiteList);
                    }
                }
            } catch (NetworkError e) {
                ErrMessageHandler.handleCommonError(WatchlistsLoader.this.mActivity, e, WatchlistsLoader.this.mActivity.getResources());
                return false;
            } catch (InternThrowError e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void updatePlaylists(ProfileSrtlItem profile, PlaylistSrtl aWhiteList, PlaylistSrtl aBlackList) throws NetworkError, InternThrowError {
            // Case 01: the list is being switched on without any new entries being selected.
            if (aWhiteList.getNewEntries().size() == 0 && aWhiteList.isActive() && !aWhiteList.wasActive()) {
                Logger.log("01 nothing selected, list is empty and the list should be now active  !!!!");
                // An empty list cannot be activated; returning here also skips the steps 02 to 04
                // for this profile.
                if (aWhiteList.getAssets().size() == 0) {
                    Logger.log("01a  showDialogYouCannotActivateEmptyPlaylist !!!!");
                    showDialogYouCannotActivateEmptyPlaylist();
                    return;
                } else if (aWhiteList.isActive() && aBlackList.isActive()) {
                    Logger.log("01b whitelist and blacklist should be now both active, but it cannot happened  !!!!");
                    // Both lists would be active, so the user is asked; choosing the negative
                    // button runs the forced task, which switches the other list off.
                    showWarningAlreadyAnotherActivePlaylistAndChooseIfChangeActivityOfBothLists(profile, aWhiteList, aBlackList);
                    return;
                } else {
                    Logger.log("01c sendCreatePlaylistRequest  !!!!");
                    // Execution then continues to step 02, whose condition also holds here because
                    // the active flag changed and the other list is inactive, so a second create
                    // request follows.
                    sendCreatePlaylistRequest(aWhiteList.getPlName(), aWhiteList.getPlType(), aWhiteList.getNewEntries(), profile.getSuid(), aWhiteList.isActive());
                }
            }

            // The three OR terms together mean "not both lists active"; the second part requires
            // new entries or a change of the active flag. For example, edited list active, other
            // inactive, two new entries: the create request is sent.
            if (((aWhiteList.isActive() && !aBlackList.isActive()) || (!aWhiteList.isActive() && aBlackList.isActive()) || (!aWhiteList.isActive() && !aBlackList.isActive()))
                    && (aWhiteList.getNewEntries().size() > 0 || (aWhiteList.isActive() != aWhiteList.wasActive()))
                    ) {
                Logger.log("02 something is selected and activity is changing  !!!!");
                // Unlike step 01c, this sends getNewEntries_ifShowIsSelected instead of
                // getNewEntries.
                sendCreatePlaylistRequest(aWhiteList.getPlName(), aWhiteList.getPlType(), aWhiteList.getNewEntries_ifShowIsSelected(), profile.getSuid(), aWhiteList.isActive());
            }

            if (aWhiteList.isActive() && aBlackList.isActive()) {
                Logger.log("03 whitelist and blacklist should be now both active, but it cannot happened  !!!!");
                // There is no return after the warning, so step 04 can still send removals while
                // the dialog is open.
                showWarningAlreadyAnotherActivePlaylistAndChooseIfChangeActivityOfBothLists(profile, aWhiteList, aBlackList);
            }

            if (aWhiteList.getPlId() != null && aWhiteList.getRemovedEntries_ifShowIsSelected().size() > 0) {
                Logger.log("04 removing of entries from playlist !!!!");
                // Removal needs a playlist id. The list is sent as active only if
                // playlistWillBeEmpty says that entries will remain.
                sendRemovePlaylistRequest(aWhiteList.getPlId(), aWhiteList.getRemovedEntries_ifShowIsSelected(), profile.getSuid(), !playlistWillBeEmpty(aWhiteList));
            }

        }


        private void sendCreatePlaylistRequest(String plName, String plType, ArrayList<AssetItem> newEntries, String suid, boolean isActive) throws NetworkError, InternThrowError {
            String postXML = PlayoutSdk.getSrtlInterface().createPostXMLAddToPlaylist(plName, plType, newEntries, isActive, suid);
            PlayoutSdk.getSrtlInterface().createPlaylist(WelribexApplication.getGlobalAppContext(), postXML);
        }

        private void sendRemovePlaylistRequest(String plId, ArrayList<AssetItem> removedEntries, String suid, boolean activeList) throws NetworkError, InternThrowError {
            String postXML;

            if (activeList) {
                // The four-argument variant passes false as an extra flag; the request chosen
                // depends only on activeList.
                postXML = PlayoutSdk.getSrtlInterface().createPostXMLDeletePlaylist("assets", removedEntries, suid);
            } else {
                postXML = PlayoutSdk.getSrtlInterface().createPostXMLDeletePlaylist("assets", removedEntries, suid, false);
            }

            PlayoutSdk.getSrtlInterface().deletePlaylistV3(WelribexApplication.getGlobalAppContext(), plId, postXML);

        }

        /**
         * Counts loaded assets plus new entries against the full getRemovedEntries list, not the
         * _ifShowIsSelected list that step 04 sends. Example: 3 assets plus 1 new entry against 4
         * removals gives 4 <= 4, so the list counts as becoming empty. Null collections count as
         * 0, so a null list also counts as empty.
         */
        private boolean playlistWillBeEmpty(PlaylistSrtl aWhiteList) {
            int currentAssetsCount = 0;
            if (aWhiteList != null && aWhiteList.getAssets() != null) {
                currentAssetsCount = aWhiteList.getAssets().size();
            }
            int newEntriesCount = 0;
            if (aWhiteList != null && aWhiteList.getNewEntries() != null) {
                newEntriesCount = aWhiteList.getNewEntries().size();
            }
            int removingEntriesCount = 0;
            if (aWhiteList != null && aWhiteList.getRemovedEntries() != null) {
                removingEntriesCount = aWhiteList.getRemovedEntries().size();
            }

            return currentAssetsCount + newEntriesCount <= removingEntriesCount;
        }
    }


}
