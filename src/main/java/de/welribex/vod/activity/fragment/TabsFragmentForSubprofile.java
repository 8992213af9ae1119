/*
 * Drives the screen for creating or editing a subprofile as a set of tabs: personal data, usage
 * data and, in edit mode only, watchlist/blacklist data. The mode is fixed on the first
 * onCreateView, from whether a "subprofile" profile came in the arguments. A save button merges
 * the data of the three child fragments, found by tag, into one ProfileV2Item. An AsyncTask on the
 * thread pool then registers or updates the subaccount and its whitelist and blacklist playlists.
 * Back on the UI thread, the task turns each server response code into a dialog or a
 * close-and-navigate step. The back key is handled only between onResume and onPause, through a
 * handler registered with MainActivity.
 */
package de.welribex.vod.activity.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.PlaylistValidityItem;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.SubAccount;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.ProfileV2ParserResponse;
import com.siemens.playoutsdk.general.Logger;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.SubProfilePersonalDataFragment.PersonalData;
import de.welribex.vod.activity.fragment.SubProfileUsageDataFragment.UsageData;
import de.welribex.vod.activity.fragment.SubProfileWatchlistDataFragment.WatchlistData;
import de.welribex.vod.activity.fragment.dialogs.SimpleDialogFragment.SimpleDialogListener;
import de.welribex.vod.activity.fragment.tabs.GeneralTab;
import de.welribex.vod.activity.fragment.tabs.PersonalDataTab;
import de.welribex.vod.activity.fragment.tabs.UsageDataTab;
import de.welribex.vod.activity.fragment.tabs.WatchlistBlacklistDataTab;
import de.welribex.vod.datamodel.ProfileV2Generator;
import de.welribex.vod.tools.general.ProgressDialogAsyncTask;
import de.welribex.vod.tools.managers.NotificationManager;
import de.welribex.vod.tools.managers.NotificationManager.ButtonAction;
import de.welribex.vod.tools.managers.WatchTimeManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * onCreateView sets mIsInEditMode before it calls super.onCreateView. layoutResource and
 * createTopTabs both read that Boolean, and layoutResource unboxes it, so it must be set before
 * the base class asks for the layout or the tabs.
 */
public class TabsFragmentForSubprofile extends TabsFragment {
	public static final String TAG = "TabsFragmentForSubprofile";
	
	/**
	 * These are static, so they are shared by every instance of this fragment. Each save replaces
	 * the stored reference with the newly started task.
	 */
	private static UpdateSubaccountWorkerTask mUpdateSubaccountWorkerTask = null;
	private static RegisterSubaccountWorkerTask mRegisterSubaccountWorkerTask = null;

	/**
	 * Filled in createTopTabs. mWatchlistTab stays null in create mode because that tab is never
	 * built there.
	 */
	private PersonalDataTab mPersonalTab;
	private UsageDataTab mUsageTab;
	private WatchlistBlacklistDataTab mWatchlistTab;
	
	/**
	 * A nullable Boolean, so that "not decided yet" can be told apart from false. Once set, it
	 * survives view recreation. In create mode, onPause later fills mProfileV2, yet a recreated
	 * view still sees false here and keeps the create layout.
	 */
	private Boolean mIsInEditMode;
	/**
	 * At first this holds the profile from the arguments. onPause replaces it with the collected
	 * tab data, and collectSubprofileData copies its suId into each profile it builds.
	 */
	public ProfileV2Item mProfileV2;
	private FragmentNavigationManager mNavigationManager;
	
	/**
	 * When true, a successful registration (notf_11) or a negative click on the notf_28 confirm
	 * dialog opens the subprofile selection fragment.
	 */
	private boolean mShouldOpenProfileSelectionFragment = false;
	/**
	 * When true, back opens the profile selection dialog instead of closing this screen. The flag
	 * is also passed on to openSubProfileSelectionFragment.
	 */
	private boolean mShouldOpenProfileSelectionDialogOnBack = false;	
	

	@Override
	protected int layoutResource() {
		// The layout with the watchlist tab is used only in edit mode, which matches the tabs that
		// createTopTabs builds.
		return mIsInEditMode ? R.layout.fragment_subprofile : R.layout.fragment_subprofile_no_watchlist_tab;
	}
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView ");
		Bundle args = getArguments();
		if (args != null) {
			// The arguments are read only while mProfileV2 is null. Data saved by onPause
			// therefore wins over the original argument when the view is rebuilt.
			if(mProfileV2 == null)mProfileV2 = (ProfileV2Item) args.getSerializable("subprofile");
			if(mProfileV2 == null) Logger.e(TAG, "mProfileV2 is null!");
			// getBoolean returns false when the key is missing, so both navigation flags default
			// to off.
			mShouldOpenProfileSelectionFragment = args.getBoolean("open_sel_fragment");
			mShouldOpenProfileSelectionDialogOnBack = args.getBoolean("open_sel_dialog");
			    
		} else {
			Logger.e(TAG, "mProfileV2 is null!");
		}
		
		// Edit mode is on exactly when a profile was supplied. With no arguments, or no
		// "subprofile" entry, mProfileV2 is null, so mIsInEditMode becomes false and the screen
		// creates a new subprofile.
		if (mIsInEditMode == null) mIsInEditMode = mProfileV2 != null;
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	
	@Override
	protected GeneralTab createTopTabs(View header, ViewGroup tabContentHolder) {
		Logger.log(TAG, "createTopTabs()");

		// Each tab is bound to its header view by id and shares one content holder. The order of
		// adding to mTabList is personal, usage, then watchlist.
		mPersonalTab = new PersonalDataTab(R.id.personal_tab_id, header.findViewById(R.id.personal_tab_id), getMActivity(), tabContentHolder);
		mTabList.add(mPersonalTab);

		mUsageTab = new UsageDataTab(R.id.usage_tab_id, header.findViewById(R.id.usage_tab_id), getMActivity(), tabContentHolder);
		mTabList.add(mUsageTab);

		if(mIsInEditMode){	
			mWatchlistTab = new WatchlistBlacklistDataTab(R.id.watchlist_tab_id, header.findViewById(R.id.watchlist_tab_id), getMActivity(), tabContentHolder);
			mTabList.add(mWatchlistTab);
			
		} else {
			// In create mode the usage tab is the last one, so its Next button is hidden and its
			// save button shown instead.
			initBtnSaveForUsageTab(mUsageTab);
		}

		// getActivity() is cast to MainActivity. The back handler and both worker tasks'
		// onPostExecute use the navigation manager stored here.
		mNavigationManager = ((MainActivity) getActivity()).getNavigationManager();
		
		initBtnNextForPersonalTab(mPersonalTab, mUsageTab);
		// In create mode watchlistTab is null here. The Next button this wires was hidden just
		// above by initBtnSaveForUsageTab.
		initBtnNextForUsageTab(mUsageTab, mWatchlistTab);
		if(mIsInEditMode){
			initBtnSaveForWatchlistTab(mWatchlistTab);
			initBtnReset(mWatchlistTab);
		}
		
		// selectedTabId is mapped back to a tab object. Any id other than the usage or watchlist
		// id falls back to the personal tab.
		return selectedTabId == R.id.usage_tab_id ? mUsageTab : (selectedTabId == R.id.watchlist_tab_id ? mWatchlistTab : mPersonalTab);
	}

	
	@Override
	protected void closeMyFragments() {
		Logger.log(TAG,"closeMyFragments() ");
		// Removal goes through the activity's support fragment manager, while the tag lookups
		// below use getFragmentManager().
		FragmentManager fMan = getActivity().getSupportFragmentManager();
		
		SubProfilePersonalDataFragment fragmentPersonalData = getFragmentPersonalData();
		SubProfileUsageDataFragment fragmentUsageData = getFragmentUsageData();
		SubProfileWatchlistDataFragment fragmentWatchlistData = getFragmentWatchlistData();
		
		// Nothing is removed while the activity is finishing. Otherwise each child fragment that
		// exists is removed in its own committed transaction.
		if(!getMainActivity().isFinishing()){ 

			if (fragmentPersonalData != null) {
				FragmentTransaction ft = fMan.beginTransaction();
				ft.remove(fragmentPersonalData);
				ft.commit();
			}
			
			if (fragmentUsageData != null) {
				FragmentTransaction ft = fMan.beginTransaction();
				ft.remove(fragmentUsageData);
				ft.commit();
			}

			if (fragmentWatchlistData != null) {
				FragmentTransaction ft = fMan.beginTransaction();
				ft.remove(fragmentWatchlistData);
				ft.commit();
			}
			
			// This fragment is removed last, after its child data fragments.
			fMan.beginTransaction().remove(this).commit();
		}
		
	}
	
	
	/**
	 * Returns true only for KEYCODE_BACK, so every other key falls through to other handlers.
	 */
	FragmentNavigationManager.KeyEventHandler mHandler = new FragmentNavigationManager.KeyEventHandler() {		
		@Override
		public boolean handleKeyEventDown(int keyCode, KeyEvent event) {
			boolean handled = false;
			if( keyCode == KeyEvent.KEYCODE_BACK) {
				if(mShouldOpenProfileSelectionDialogOnBack){
					// Only the dialog is opened. This fragment and its children stay in place.
					mNavigationManager.openProfileSelectionDialog();
				} else {
					closeMyFragments();
					// The children and this fragment are removed before the top of the navigation
					// stack is popped.
					mNavigationManager.closeFragmentOnTopOfStack();
				}
				handled = true;
			}
				
			return handled;
		}
	};
	
	@Override
	public void onResume(){
		super.onResume();
		// Registered here and unregistered in onPause, so back is caught only while this screen is
		// resumed.
		getMainActivity().registerKeyHandler(mHandler);
	}
	
	@Override
	public void onPause(){
		// The handler is removed before the profile is collected, so no back press is handled
		// during the pause.
		getMainActivity().unregisterKeyHandler(mHandler);
		// The current tab contents are saved into mProfileV2 so a recreated view restores them.
		// isTimeRangeOrDayTimeDifferent compares against the profile from the arguments instead.
		mProfileV2 = collectSubprofileData();
		
		super.onPause();
	}

	
	@Override
	public void onDataUpdated() {
		// Only logs. A data update does not reload the tabs.
		Logger.log(TAG,"onDataUpdated() ");
	}
	
	
	private void initBtnNextForPersonalTab(final PersonalDataTab personalTab, final UsageDataTab usageTab) {
		Button nextBtn = (Button) personalTab.getContentView().findViewById(R.id.btnPersonalDataNext);
		nextBtn.setOnClickListener(new OnClickListener() {
        	@Override
            public void onClick(View v){
        		// mTabHelper is inherited and switches the visible tab content.
        		mTabHelper.selectTab(usageTab);
        	}
        });
	}
	
	
	private void initBtnNextForUsageTab(final UsageDataTab usageTab, final WatchlistBlacklistDataTab watchlistTab) {
		Button nextBtn = (Button) usageTab.getContentView().findViewById(R.id.btnUsageDataNext);
		nextBtn.setOnClickListener(new OnClickListener() {
        	@Override
            public void onClick(View v){
        		mTabHelper.selectTab(watchlistTab);
        	}
        });
	}
	
	
	private void initBtnSaveForUsageTab(final UsageDataTab usageTab) {
		// This is the same Next button id that initBtnNextForUsageTab wires; here it is hidden.
		Button nextBtn = (Button) usageTab.getContentView().findViewById(R.id.btnUsageDataNext);
		if(nextBtn != null){
			nextBtn.setVisibility(View.GONE);
		}
		Button btnSave = (Button) usageTab.getContentView().findViewById(R.id.btnUsageSaveProfile);
		
		if(btnSave != null){
			btnSave.setVisibility(View.VISIBLE);
		}
		// This listener is attached only in create mode, so on a filled name the createSubprofile
		// branch runs. The edit branch matches the watchlist save button.
		btnSave.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v){
				Logger.log(TAG,"setBtnSaveForWatchlistTab - onCLICK");
				SubProfilePersonalDataFragment fragmentPersonalData = getFragmentPersonalData();
				// An empty profile name blocks saving. The name field is marked as edited and
				// highlighted, the personal tab is selected and the field gets focus.
				if(!fragmentPersonalData.isEditTextProfileNameFilled()){
					fragmentPersonalData.setAlreadyEditedProfileName();
					fragmentPersonalData.setEditTextProfileNameBackground();
					mTabHelper.selectTab(mPersonalTab);
					fragmentPersonalData.focusTextNameEdit();
				} else {
					// The profile is collected again at click time, so it reflects the child
					// fragments as they are now, not the copy saved in onPause.
					ProfileV2Item collectedProfileData = collectSubprofileData();
					if(mIsInEditMode){
						Logger.log(TAG,"setBtnSaveForUsageTab() - edit mode");
						getFragmentWatchlistData();
						// false means no reset; success then closes the screen through the
						// notf_25/notf_28 handling.
						updateSubprofile(collectedProfileData, false);
					} else {
						Logger.log(TAG,"setBtnSaveForUsageTab() - create mode");
						createSubprofile(collectedProfileData);
					}
				}
        	}
        });
	}

	
	private void initBtnSaveForWatchlistTab(final WatchlistBlacklistDataTab watchlistTab) {
		// This button exists only on the watchlist tab, so it is wired only in edit mode.
		Button btnSave = (Button) watchlistTab.getContentView().findViewById(R.id.btnSaveProfile);
		btnSave.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v){
				Logger.log(TAG,"setBtnSaveForWatchlistTab - onCLICK");
				SubProfilePersonalDataFragment fragmentPersonalData = getFragmentPersonalData();
				// Unlike the usage-tab save, an empty name here only highlights the field and
				// switches tab. It does not mark the name as edited or focus it.
				if(!fragmentPersonalData.isEditTextProfileNameFilled()){
					fragmentPersonalData.setEditTextProfileNameBackground();
					mTabHelper.selectTab(mPersonalTab);
				} else {
					ProfileV2Item collectedProfileData = collectSubprofileData();
					if(mIsInEditMode){
						Logger.log(TAG,"setBtnSaveForWatchlistTab() - edit mode");
						getFragmentWatchlistData();
						// Passes resetAccount as false, like the other save path.
						updateSubprofile(collectedProfileData, false);
					} else {
						Logger.log(TAG,"setBtnSaveForWatchlistTab() - create mode");
						createSubprofile(collectedProfileData);
					}
				}
        	}
        });
	}

	
	/**
	 * The tag strings must match the tags the child fragments were added with. findFragmentByTag
	 * returns null for a fragment that is not attached.
	 */
	private SubProfilePersonalDataFragment getFragmentPersonalData() {
		SubProfilePersonalDataFragment fragmentPersonalData = (SubProfilePersonalDataFragment) getFragmentManager()
				.findFragmentByTag("SubProfilePersonalDataFragment");
		return fragmentPersonalData;
	}
	
	
	private SubProfileUsageDataFragment getFragmentUsageData() {
		SubProfileUsageDataFragment fragmentUsageData = (SubProfileUsageDataFragment) getFragmentManager()
				.findFragmentByTag("SubProfileUsageDataFragment");
		return fragmentUsageData;
	}
	
	
	private SubProfileWatchlistDataFragment getFragmentWatchlistData() {
		SubProfileWatchlistDataFragment fragmentWatchlistData = (SubProfileWatchlistDataFragment) getFragmentManager()
				.findFragmentByTag("SubProfileWatchlistDataFragment");
		return fragmentWatchlistData;
	}
	
	
	private void initBtnReset(WatchlistBlacklistDataTab watchlistTab) {
		Button button = (Button) watchlistTab.getContentView().findViewById(R.id.btnResetSubprofile);
	}
	
	
	/**
	 * Each of the three parts is taken from its live fragment if one exists, otherwise from
	 * mProfileV2, otherwise from the default profile. For example, in create mode with the
	 * watchlist tab never opened and no earlier pause, the watchlist part comes from the default
	 * profile.
	 */
	private ProfileV2Item collectSubprofileData() {
		Logger.log(TAG,"collectSubprofileData()");

		FragmentManager fm = getFragmentManager();

		SubProfilePersonalDataFragment fragmentPersonalData = (SubProfilePersonalDataFragment) fm.findFragmentByTag("SubProfilePersonalDataFragment");
		SubProfileUsageDataFragment fragmentUsageData = (SubProfileUsageDataFragment) fm.findFragmentByTag("SubProfileUsageDataFragment");
		SubProfileWatchlistDataFragment fragmentWatchlistData = (SubProfileWatchlistDataFragment) fm.findFragmentByTag("SubProfileWatchlistDataFragment");

		// The default profile is built on every call, even when all three fragments exist and it
		// goes unused.
		ProfileV2Item defProf = ProfileV2Generator.getDefaultProfileV2Item();

		PersonalData personalData;

		if (fragmentPersonalData != null) {
			personalData = fragmentPersonalData.getData();
		} else {
			if (mProfileV2 != null) {
				personalData = new PersonalData(mProfileV2);
			} else {
				personalData = new PersonalData(defProf);
			}
		}

		UsageData usageData;

		if (fragmentUsageData != null) {
			usageData = fragmentUsageData.getData();
		} else {
			if (mProfileV2 != null) {
				usageData = new UsageData(mProfileV2);
			} else {
				usageData = new UsageData(defProf);
			}
		}

		WatchlistData watchlistData;

		if (fragmentWatchlistData != null) {
			watchlistData = fragmentWatchlistData.getData();
		} else {
			if (mProfileV2 != null) {
				watchlistData = new WatchlistData(mProfileV2);
			} else {
				watchlistData = new WatchlistData(defProf);
			}
		}

		// Only logging; the toString output of the three parts does not feed into the result.
		Logger.i(TAG, "personalData " + personalData.toString());
		Logger.i(TAG, "usageData " + usageData.toString());
		Logger.i(TAG, "watchlistData " + watchlistData.toString());

		// The generator merges the three parts into a new profile item.
		ProfileV2Item out = new ProfileV2Generator(personalData, usageData, watchlistData).getProfileV2Item();
		if (mProfileV2 != null) {
			// The server id is carried over from mProfileV2. Without mProfileV2, the item keeps
			// whatever suId the generator gave it.
			out.setSuId(mProfileV2.getSuId());
		}
		return out;
	}
	
	
	private void createSubprofile(ProfileV2Item accountV2) {
		Logger.log(TAG, "createSubProfile()!!");
		// The fragment is handed to the task so that the notf_28 confirm dialog listener can close
		// this fragment's children later.
		mRegisterSubaccountWorkerTask = new RegisterSubaccountWorkerTask(accountV2, this);
		// executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run in parallel, rather than
		// queuing behind other AsyncTasks on the default serial executor.
		mRegisterSubaccountWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	private void updateSubprofile(ProfileV2Item accountV2, Boolean resetAccount) {
		Logger.log(TAG, "updateSubprofile()!!");
		// resetAccount is a boxed Boolean. onPostExecute unboxes it when handling notf_25 and
		// notf_28, so it must not be null.
		mUpdateSubaccountWorkerTask = new UpdateSubaccountWorkerTask(accountV2, resetAccount);
		mUpdateSubaccountWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	
	/**
	 * Listener for the notf_28 confirm dialog. The navigation manager and the fragment are
	 * transient, so after serialization they come back null and the null checks skip them; only
	 * the selection flag survives. As an inner class it still reads
	 * mShouldOpenProfileSelectionDialogOnBack from the enclosing fragment.
	 */
	class SimpleDialogListenerExtended implements SimpleDialogListener, Serializable {
		private static final long serialVersionUID = -159466144375418104L;
		private transient FragmentNavigationManager lNavigationManager;
		private boolean lShouldOpenProfileSelectionFragment;
		private transient TabsFragmentForSubprofile ltabFragmentForSubprofile;
		
		public SimpleDialogListenerExtended(FragmentNavigationManager navigationManager, boolean shouldOpenProfileSelectionFragment, TabsFragmentForSubprofile tabsFragmentForSubprofile){
			lNavigationManager = navigationManager;
			lShouldOpenProfileSelectionFragment = shouldOpenProfileSelectionFragment;
			ltabFragmentForSubprofile = tabsFragmentForSubprofile;
		}
		
		@Override
		public void onDialogPositiveClick(DialogFragment dialog) {
			Logger.log(TAG, "SimpleDialogListenerExtended() positive click!!");
			// The positive button only dismisses the dialog and leaves the screen open.
			dialog.dismiss();
		}

		@Override
		public void onDialogNegativeClick(DialogFragment dialog) {
			Logger.log(TAG, "SimpleDialogListenerExtended() negative click!!");
			// The negative button dismisses, closes the child fragments and this one, pops the
			// navigation stack, and may then open the selection fragment.
			dialog.dismiss();
			
			if(ltabFragmentForSubprofile != null){
				ltabFragmentForSubprofile.closeMyFragments();
			}
			if(lNavigationManager != null){
				lNavigationManager.closeFragmentOnTopOfStack();
			}
			
			if(lShouldOpenProfileSelectionFragment){
				if(lNavigationManager != null){
					lNavigationManager.openSubProfileSelectionFragment(mShouldOpenProfileSelectionDialogOnBack);
				}
				
			}
		}
	}
	
	
	/**
	 * Fetches a subprofile by its suid and pushes the returned profile into all three tabs.
	 */
	@SuppressWarnings("unused")
	private class ReloadSubaccountWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean> implements DialogInterface.OnCancelListener {

		ProfileV2ParserResponse taskResponse;
		String taskSuid;

		public ReloadSubaccountWorkerTask(String suid) {
			super(getMActivity());

			taskSuid = suid;
		}

		@Override
		protected void onPreExecute() {
			Logger.i(TAG, "UpdateSubaccountWorkerTask ");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean b = null;
			try {
				// A null suid yields false with no request. Both checked SDK errors are logged and
				// mapped to false, so doInBackground returns a non-null value whenever it returns.
				b = taskSuid == null ? false : reloadSubaccount();
			} catch (InternThrowError e) {
				e.printStackTrace();
				b = false;
			} catch (NetworkError e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if(taskResponse != null){
				if(taskResponse.getResponses() != null){
					ArrayList<ResponseItem> responses = taskResponse.getResponses();
					for(int i=0; i<responses.size(); i++){
						ResponseItem r = responses.get(i);
						if(r.getCode().equals("notf_24")){
						}
					}
				}
				
			}

			if (result) {
				if(taskResponse != null){
					// Calls setProfileData on mWatchlistTab too, which is built only in edit mode.
					mPersonalTab.setProfileData(taskResponse.getProfile());
					mUsageTab.setProfileData(taskResponse.getProfile());
					mWatchlistTab.setProfileData(taskResponse.getProfile());
				}
			}

			super.onPostExecute(result);
		}
		
		private Boolean reloadSubaccount() throws NetworkError, InternThrowError {

			// The response is cast to ProfileV2ParserResponse. true is returned whenever no
			// exception is thrown, whatever the response holds.
			taskResponse = (ProfileV2ParserResponse) PlayoutSdk.getSrtlInterface().getProfileV2(((MainActivity) getActivity()), taskSuid);
			
			return true;
		}
	}
	
	
	private class UpdateSubaccountWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean> implements DialogInterface.OnCancelListener {

		ParserResponse taskResponse;
		String taskSuid;
		String taskProfileType;
		Boolean taskReset;
		Boolean taskIsWhitelistEnabled;
		Boolean taskIsBlacklistEnabled;

		ProfileV2Item taskSubprofile;

		/**
		 * The constructor runs on the calling UI thread and reads every value the background
		 * request needs.
		 */
		public UpdateSubaccountWorkerTask(ProfileV2Item actProf, Boolean resetAccount) {
			super(getMActivity());
			
			PlaylistValidityItem pl = actProf.getPlaylistValidity();
			if (pl == null){
				// With no playlist validity on the profile, a fresh PlaylistValidityItem supplies
				// the whitelist and blacklist flags.
				pl = new PlaylistValidityItem();
			}

			taskSubprofile = actProf;

			taskSuid = actProf.getSuId();
			taskReset = resetAccount;
			
			// Only the first user group is sent as the profile type, so getUserGroups must hold at
			// least one entry.
			taskProfileType = actProf.getUserGroups().get(0);
			taskIsWhitelistEnabled = pl.isWhitelist();
			taskIsBlacklistEnabled = pl.isBlacklist();
		}

		@Override
		protected void onPreExecute() {
			Logger.i(TAG, "UpdateSubaccountWorkerTask ");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean b = null;
			try {
				// false is returned without a request when there is no profile. Checked errors
				// also become false, but taskResponse may already hold the update response.
				b = taskSubprofile == null ? false : updateSubaccount();
			} catch (InternThrowError e) {
				e.printStackTrace();
				b = false;
			} catch (NetworkError e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Every response code is checked separately. A response list with several matching
			// codes can open several dialogs in a row.
			if(taskResponse != null){
				if(taskResponse.getResponses() != null){
					ArrayList<ResponseItem> responses = taskResponse.getResponses();
					for(int i=0; i<responses.size(); i++){
						ResponseItem r = responses.get(i);
						// err_1 and err_50/err_51 are exclusive through else-if. The later codes
						// are tested with separate ifs.
						if(r.getCode().equals("err_1")){
							NotificationManager.openSimpleDialogOK2Action(
								getResources().getString(R.string._E006_MBOX_TITL), getString(R.string._E006_MBOX_MSG),
								R.drawable.ico_new, getString(R.string._E006_MBOX_BTN1), ButtonAction.DISMISS);
						} else if(r.getCode().equals("err_50") || r.getCode().equals("err_51")){
							NotificationManager.openSimpleDialogOK2Action(
								getResources().getString(R.string._E006_MBOX_TITL), getString(R.string._E010_INP_ERR),
								R.drawable.ico_new, getString(R.string._E006_MBOX_BTN1), ButtonAction.DISMISS);
						}
						
						if(r.getCode().equals("err_14")){
							String message = r.getParamValue("display_head");
							// display_head is compared with a localized resource string, so the
							// match depends on the device locale.
							if(message != null && !message.equals("") && message.equals( getResources().getString(R.string.subprofile_wrong_date_msg_from_server))){
								NotificationManager.openSimpleDialogOK2Action(
										getResources().getString(R.string._E060_MBOX_TITL), getString(R.string._E060_MBOX_MSG),
										R.drawable.ico_new, getString(R.string._E060_MBOX_BTN1), ButtonAction.DISMISS);
							} else {
								NotificationManager.openSimpleDialogOK2Action(
										getResources().getString(R.string._E060_MBOX_TITL), getString(R.string._E060_MBOX_MSG),
										R.drawable.ico_new, getString(R.string._E060_MBOX_BTN1), ButtonAction.DISMISS);
							}
						}

						if(r.getCode().equals("err_6")){
							NotificationManager.openSimpleDialogOK2Action(
								getResources().getString(R.string._E007_INP_ERR), getString(R.string._E008_INP_ERR),
								R.drawable.ico_new, getString(R.string._E006_MBOX_BTN1), ButtonAction.DISMISS);
						}
						
						// On notf_25 or notf_28, unless this was a reset, watch time is reset when
						// the limits changed, and then the screen closes. For example, a baseline
						// duration of "60" against a sent "90" triggers the reset before closing.
						if(r.getCode().equals("notf_25")){
							Logger.log(TAG,"UpdateSubaccountWorkerTask() onPostExecute() notf_25");
							if(!taskReset){
								if(isTimeRangeOrDayTimeDifferent()){
									WatchTimeManager.getInstance(getMainActivity(), null).resetRemainingAndConsumedTime(true);
								}
								closeMyFragments();
								mNavigationManager.closeFragmentOnTopOfStack();
							}
						}
						
						if(r.getCode().equals("notf_28")){
							Logger.log(TAG,"UpdateSubaccountWorkerTask() onPostExecute() notf_28");
							if(!taskReset){
								if(isTimeRangeOrDayTimeDifferent()){
									WatchTimeManager.getInstance(getMainActivity(), null).resetRemainingAndConsumedTime(true);
								}
								closeMyFragments();
								mNavigationManager.closeFragmentOnTopOfStack();
							}
						}
						
						if(r.getCode().equals("notf_60")){
							NotificationManager.openSimpleDialogOK2Action(
								getResources().getString(R.string.subprofile_dialog_warning_create_existing_profilename_title),
								getString(R.string.subprofile_dialog_warning_create_existing_profilename_message),
								R.drawable.ico_new, getString(R.string.subprofile_dialog_warning_create_existing_profilename_ok), ButtonAction.DISMISS);
						}
						if(r.getCode().equals("err_4")){
							NotificationManager.openSimpleDialogOK2Action(
								getResources().getString(R.string.subprofile_dialog_warning_update_existing_profilename_title),
								getString(R.string.subprofile_dialog_warning_update_existing_profilename_message),
								R.drawable.ico_new, getString(R.string.subprofile_dialog_warning_update_existing_profilename_ok), ButtonAction.DISMISS);
						}
					}
				}
			}

			if (result) {
			}

			super.onPostExecute(result);
		}
		
		/**
		 * Returns true if the watch duration, time frame begin or time frame end differs. The
		 * getters must not return null on the profile from the arguments, because equals is called on them.
		 */
		private Boolean isTimeRangeOrDayTimeDifferent(){
			
			// This compares the profile passed in the arguments against the one that was sent.
			// mProfileV2 is overwritten in onPause by the collected data, so it is not used here.
			ProfileV2Item baseline = (ProfileV2Item) getArguments().getSerializable("subprofile");
			if(!baseline.getWatchDuration().equals(taskSubprofile.getWatchDuration())){
				// Checks stop at the first difference, so with a changed duration the begin and
				// end getters are not read.
				return true;
			} else if(!baseline.getWatchTimeFrameBegin().equals(taskSubprofile.getWatchTimeFrameBegin())){
				return true;
			} else if(!baseline.getWatchTimeFrameEnd().equals(taskSubprofile.getWatchTimeFrameEnd())){
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Three requests run in order: the profile update, then the whitelist and blacklist
		 * playlists, each with an empty asset list and the stored enabled flag. Only the first
		 * response is kept. If a playlist call throws, taskResponse still holds the update
		 * response, so onPostExecute handles its codes even though the result is false.
		 */
		private Boolean updateSubaccount() throws NetworkError, InternThrowError {
			taskResponse = PlayoutSdk.getSrtlInterface().updateSubAccount(
					((MainActivity) getActivity()), taskSuid, taskReset, taskProfileType, taskSubprofile);
			
			//update whitelist
			String postDataW = PlayoutSdk.getSrtlInterface().createPostXMLAddToPlaylist("Whitelist", "whitelist", new ArrayList<AssetItem>(), taskIsWhitelistEnabled, taskSuid);
			PlayoutSdk.getSrtlInterface().createPlaylist(WelribexApplication.getGlobalAppContext(), postDataW);							
			
			//update blacklist
			String postDataB = PlayoutSdk.getSrtlInterface().createPostXMLAddToPlaylist("Blacklist", "blacklist", new ArrayList<AssetItem>(), taskIsBlacklistEnabled, taskSuid);
			PlayoutSdk.getSrtlInterface().createPlaylist(WelribexApplication.getGlobalAppContext(), postDataB);
			
			return true;
		}
	}
	
	
	/**
	 * Creates a new subaccount and, if whitelist or blacklist is enabled, creates its playlists.
	 */
	private class RegisterSubaccountWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean> implements DialogInterface.OnCancelListener {

		ParserResponse taskResponse;
		ProfileV2Item taskSubprofile;
		TabsFragmentForSubprofile taskTabsFragmentForSubprofile;

		public RegisterSubaccountWorkerTask(ProfileV2Item actProf, TabsFragmentForSubprofile tabsFragmentForSubprofile) {
			super(getMActivity());

			taskSubprofile = actProf;
			taskTabsFragmentForSubprofile= tabsFragmentForSubprofile;
		}

		@Override
		protected void onPreExecute() {
			Logger.i(TAG, "RegisterSubaccountWorkerTask ");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean b = null;
			try {
				b = taskSubprofile == null ? false : registerSubaccount();
			} catch (InternThrowError e) {
				e.printStackTrace();
				b = false;
			} catch (NetworkError e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if(taskResponse != null){
				if(taskResponse.getResponses() != null){
					ArrayList<ResponseItem> responses = taskResponse.getResponses();
					for(int i=0; i<responses.size(); i++){
						ResponseItem r = responses.get(i);
						
						// err_83 uses the standard notification with a single dismiss button, an
						// empty second label and an action that does nothing.
						if(r.getCode().equals("err_83")){
							NotificationManager.showStandardNotification(-1,
									getString(R.string._E059_MBOX_TITL),
									getString(R.string._E059_MBOX_MSG),
									getString(R.string._E059_MBOX_BTN1), "",
									ButtonAction.DISMISS, ButtonAction.DO_NOTHING);
						}

						// notf_11 - Account successfully registered
						if(r.getCode().equals("notf_11")){
							// After a plain success the screen closes at once, and may open the
							// subprofile selection fragment.
							closeMyFragments();
							mNavigationManager.closeFragmentOnTopOfStack();
							
							if(mShouldOpenProfileSelectionFragment){
								mNavigationManager.openSubProfileSelectionFragment(mShouldOpenProfileSelectionDialogOnBack);
							}
						}
						
						// notf_28 leaves this screen open and shows a confirm dialog.
						// SimpleDialogListenerExtended decides what happens on its buttons.
						if (r.getCode().equals("notf_28")) {
							
							// Create the dialog
							SimpleDialogListenerExtended listener = new SimpleDialogListenerExtended(
									mNavigationManager, mShouldOpenProfileSelectionFragment, taskTabsFragmentForSubprofile);
							String message = getResources().getString(R.string.subprofile_confirm_dialog_message);
							NotificationManager.openNotificationDialog(
									getResources().getString(R.string.subprofile_confirm_dialog_header), message,
									getResources().getString(R.string.subprofile_dialog_btn_empty),
									getResources().getString(R.string.subprofile_dialog_btn_ok),
									listener);

						}
						
						//notf_60
						if(r.getCode().equals("notf_60")){
							NotificationManager.openSimpleDialogOK2Action(
								getResources().getString(R.string.subprofile_dialog_warning_create_existing_profilename_title),
								getString(R.string.subprofile_dialog_warning_create_existing_profilename_message),
								R.drawable.ico_new, getString(R.string.subprofile_dialog_warning_create_existing_profilename_ok), ButtonAction.DISMISS);
						}
						
						//err_4
						if(r.getCode().equals("err_4")){
							NotificationManager.openSimpleDialogOK2Action(
								getResources().getString(R.string.subprofile_dialog_warning_update_existing_profilename_title),
								getString(R.string.subprofile_dialog_warning_update_existing_profilename_message),
								R.drawable.ico_new, getString(R.string.subprofile_dialog_warning_update_existing_profilename_ok), ButtonAction.DISMISS);
						}
						
						if(r.getCode().equals("notf_70")){
							Logger.log(TAG, "onPostExecute() notf_70");
							NotificationManager.openSimpleDialogOK2Action(
								getResources().getString(R.string._E060_MBOX_TITL), getString(R.string._E060_MBOX_MSG),
								R.drawable.ico_new, getString(R.string._E060_MBOX_BTN1), ButtonAction.DISMISS);
						}
						
						// Same display_head check as in the update task, with the same E060 dialog
						// shown.
						if(r.getCode().equals("err_14")){
							String message = r.getParamValue("display_head");
							if(message != null && !message.equals("") && message.equals( getResources().getString(R.string.subprofile_wrong_date_msg_from_server) )){
								NotificationManager.openSimpleDialogOK2Action(
										getResources().getString(R.string._E060_MBOX_TITL), getString(R.string._E060_MBOX_MSG),
										R.drawable.ico_new, getString(R.string._E060_MBOX_BTN1), ButtonAction.DISMISS);
							} else {
								NotificationManager.openSimpleDialogOK2Action(
										getResources().getString(R.string._E060_MBOX_TITL), getString(R.string._E060_MBOX_MSG),
										R.drawable.ico_new, getString(R.string._E060_MBOX_BTN1), ButtonAction.DISMISS);
							}
						}
					}
				}
			}

			if (result) {
			}

			super.onPostExecute(result);
		}
		
		private Boolean registerSubaccount() throws NetworkError, InternThrowError {
			// The response is stored before its codes are checked, so onPostExecute can still read
			// it if a later playlist call throws.
			taskResponse = PlayoutSdk.getSrtlInterface().registerSubAccount(((MainActivity) getActivity()), taskSubprofile);
			
			Boolean successRegister = false;
			// When the response has no list, successRegister stays false and no playlists are
			// created.
			if (taskResponse.getResponses() != null)
			for (ResponseItem r : taskResponse.getResponses()) {
				// Success is either notf_11 or notf_28, the same codes onPostExecute treats as a
				// completed registration.
				if (r.getCode().equals("notf_11") || r.getCode().equals("notf_28")) {
					successRegister = true;
					break;
				}
			}
			
			Boolean listEnabled = false;
			PlaylistValidityItem pl = taskSubprofile.getPlaylistValidity();
			if (pl != null && (pl.isBlacklist() || pl.isWhitelist())) {
				listEnabled = true;
			}
			
			if (successRegister && listEnabled) {
				
				//get parent account info
				ProfileV2ParserResponse taskParentProfileResponse = (ProfileV2ParserResponse) PlayoutSdk.getSrtlInterface().getProfileV2(getMainActivity(), null);
				ProfileV2Item taskParentProfile = taskParentProfileResponse.getProfile();
					
				String subName = taskSubprofile.getUserDispName();
				// This relies on the parent profile listing the new subaccount under the exact
				// display name that was sent; su is dereferenced below.
				SubAccount su = taskParentProfile.getSubAccountByName(subName);
				
				//update whitelist
				if(pl.isWhitelist()){
					// The flag passed is pl.isWhitelist(), which is true inside this branch, so
					// the playlist is created as enabled.
					String postDataW = PlayoutSdk.getSrtlInterface().createPostXMLAddToPlaylist("Whitelist", "whitelist", new ArrayList<AssetItem>(), pl.isWhitelist(), su.getSuid());
					PlayoutSdk.getSrtlInterface().createPlaylist(WelribexApplication.getGlobalAppContext(), postDataW);							
				}
				
				//update blacklist
				if(pl.isBlacklist()){
					String postDataB = PlayoutSdk.getSrtlInterface().createPostXMLAddToPlaylist("Blacklist", "blacklist", new ArrayList<AssetItem>(), pl.isBlacklist(), su.getSuid());
					PlayoutSdk.getSrtlInterface().createPlaylist(WelribexApplication.getGlobalAppContext(), postDataB);
				}
			}
			
			
			// true is returned whenever no exception occurs. Which dialogs or navigation follow
			// depends only on the response codes.
			return true;
		}
	}
}
