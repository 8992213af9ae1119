/*
 * Provides the screen for creating or editing a sub-profile. Child fragments are hosted for
 * personal data, usage data and, in edit mode only, watchlist data; their input is merged into one
 * ProfileV2Item and sent through PlayoutSdk.getSrtlInterface() from background tasks. mProfileV2
 * is seeded from the "subprofile" argument and replaced with the collected data in each onPause.
 * The background tasks read the outer fragment's fields and navigation manager, and their
 * onPostExecute reacts to each server response code with dialogs, watch-time resets or closing the
 * screen. The back key is handled by a key handler that is registered only between onResume and
 * onPause.
 */
package de.welribex.vod.activity.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.PlaylistValidityItem;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.SubAccount;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.ProfileV2ParserResponse;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.dialogs.SimpleDialogFragment;
import de.welribex.vod.datamodel.AssetListData;
import de.welribex.vod.datamodel.ProfileV2Generator;
import de.welribex.vod.tools.general.ProgressDialogAsyncTask;
import de.welribex.vod.tools.loaders.AssetListLoader;
import de.welribex.vod.tools.managers.NotificationManager;
import de.welribex.vod.tools.managers.WatchTimeManager;
import de.welribex.vod.uiHelpers.Footer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Create or edit mode is fixed when the child fragments are first added. After that, view
 * recreation rebuilds only the buttons, header and footer, and relies on the child fragments kept
 * by the child FragmentManager.
 */
public class SubProfileFragment extends BaseFragment {

	public static final String TAG = "SubProfileFragment";

	/**
	 * Profile being edited, or null when creating a new one on the first view creation. onPause
	 * overwrites it with the collected form data. collectSubprofileData falls back to it for any
	 * missing child fragment and copies its suId onto the result.
	 */
	public ProfileV2Item mProfileV2;

	private View mRoot;
	/**
	 * Stays true for the life of the instance, so the child fragments are added and edit mode is
	 * decided only once, even when onCreateView runs again.
	 */
	private boolean mFragmentAdded = false;
	/**
	 * Set by initFragmentsData, so the profile is pushed into the child fragments only once per
	 * instance and later input is not overwritten.
	 */
	private boolean mFragmentsDataInitialized = false;
	private boolean mIsInEditMode;
	/**
	 * From "open_sel_fragment": when true, a finished create (notf_11) or a negative click in the
	 * notf_28 dialog also opens the sub-profile selection fragment.
	 */
	private boolean mShouldOpenProfileSelectionFragment = false;
	/**
	 * From "open_sel_dialog": when true, back opens the profile selection dialog instead of
	 * popping this fragment; the value is also passed on to openSubProfileSelectionFragment.
	 */
	private boolean mShouldOpenProfileSelectionDialogOnBack = false;
	/**
	 * Taken from the host in onCreateView, so the host activity must be a MainActivity or the cast
	 * fails.
	 */
	private FragmentNavigationManager mNavigationManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView " + this);

		Bundle args = getArguments();
		// With no arguments the flags keep their field values (false by default) and mProfileV2
		// stays as it is.
		if (args != null) {
			//Get data from MainActivity
			if (mProfileV2 == null)
				mProfileV2 = (ProfileV2Item) args.getSerializable("subprofile");

			// getBoolean yields false for a missing key, so each flag is off unless the caller
			// sets it.
			mShouldOpenProfileSelectionFragment = args.getBoolean("open_sel_fragment");
			mShouldOpenProfileSelectionDialogOnBack = args.getBoolean("open_sel_dialog");
		}

		// Edit mode is decided on the first view creation and means a profile was passed in.
		// Without one, this screen creates a new sub-profile.
		if (!mFragmentAdded)
			mIsInEditMode = (mProfileV2 != null);

		// The layout is inflated without attaching; the container attaches the returned root.
		this.mRoot = inflater.inflate(R.layout.fragment_subprofile, container, false);
		mNavigationManager = ((MainActivity) getActivity()).getNavigationManager();
		// Hands the root view to BaseFragment through its mUnbindableView field.
		mUnbindableView = mRoot;

		// init
		initFragmentsInside();
		// Runs only on the first view creation of an edit screen. A create screen has no profile,
		// so its children keep their own initial values.
		if (mProfileV2 != null && !mFragmentsDataInitialized)
			initFragmentsData(mProfileV2);

		// These steps read mIsInEditMode, so they must run after the mode is decided above.
		initBtnSaveProfile();
		initBtnReset();
		initHeaderText();

		// The footer container is optional in the layout; without it no footer is added.
		ViewGroup mFooterHolder = (ViewGroup) mRoot.findViewById(R.id.footer_container);
		if (mFooterHolder != null) {
			// add footer
			Footer.replaceFooterView(getMainActivity(), mFooterHolder, null);
		}
		return mRoot;
	}

	/**
	 * Narrows the base data to AssetListData; a cast error results if the base holds another type.
	 */
	@Override
	public AssetListData getData() {
		return (AssetListData) super.getData();
	}

	@Override
	public AssetListLoader getLoader() {
		return (AssetListLoader) super.getLoader();
	}

	@Override
	public void onDataUpdated() {
	}

	/**
	 * Handles only KEYCODE_BACK and returns true for it. Every other key returns false, so the
	 * activity can pass it on.
	 */
	FragmentNavigationManager.KeyEventHandler mHandler = new FragmentNavigationManager.KeyEventHandler() {

		@Override
		public boolean handleKeyEventDown(int keyCode, KeyEvent event) {
			boolean retFlag = false;

			switch (keyCode) {
				// Example: if the caller passed open_sel_dialog = true, back reopens the profile
				// selection dialog; otherwise this fragment is closed from the top of the stack.
				case KeyEvent.KEYCODE_BACK: {
					//this fragment is opened from a dialog
					if (mShouldOpenProfileSelectionDialogOnBack) {
						Logger.i(TAG, "openProfileSelectionDialog()");
						mNavigationManager.openProfileSelectionDialog();
					} else {// this fragment is opened from an other fragment
						Logger.i(TAG, "closeFragmentOnTopOfStack()");
						mNavigationManager.closeFragmentOnTopOfStack();
					}
					retFlag = true;
					break;
				}
			}

			return retFlag;
		}
	};

	/**
	 * The handler is registered here and unregistered in onPause, so back is only intercepted
	 * while this screen is resumed.
	 */
	@Override
	public void onResume() {
		Logger.log(TAG, "onResume()");
		super.onResume();
		getMainActivity().registerKeyHandler(mHandler);
	}

	/**
	 * Saving the collected data into mProfileV2 keeps the latest input for later fallbacks and
	 * suId copying. A create screen keeps mIsInEditMode false even though mProfileV2 becomes
	 * non-null, because mFragmentAdded is already true.
	 */
	@Override
	public void onPause() {
		Logger.log(TAG, "onPause()");
		getMainActivity().unregisterKeyHandler(mHandler);
		mProfileV2 = collectSubprofileData();
		super.onPause();
	}

	/* ************************************************************************************************* */
	/* PRIVATE methods */
	/* ************************************************************************************************* */

	private void initHeaderText() {
		// The header title depends only on mIsInEditMode; a layout without the label is skipped.
		TextView headerTextView = (TextView) mRoot.findViewById(R.id.headerTextLabel);
		if (headerTextView != null) {
			if (mIsInEditMode) {
				headerTextView.setText(getResources().getString(R.string.subprofile_edit_profile));
			} else {
				headerTextView.setText(getResources().getString(R.string.subprofile_create_profile));
			}
		}
	}

	/**
	 * init fragments inside this Fragment {@link SubProfilePersonalDataFragment}, {@link SubProfileUsageDataFragment} and {@link SubProfileWatchlistDataFragment}
	 */
	private void initFragmentsInside() {
		// The tags given here must match the ones used by the getFragment helpers and
		// collectSubprofileData, which find the children only by tag.
		Logger.log(TAG, "initFragmentsInside() ");
		if (!mFragmentAdded) {
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();

			Fragment fPersonalData = new SubProfilePersonalDataFragment();
			transaction.add(R.id.fragmentSubprofilePersonalDataContainer, fPersonalData, "SubProfilePersonalDataFragment");

			Fragment fUsageData = new SubProfileUsageDataFragment();
			transaction.add(R.id.fragmentSubprofileUsageDataContainer, fUsageData, "SubProfileUsageDataFragment");

			// Create mode adds no watchlist fragment and shows the info banner instead. The
			// collected watchlist part then comes from mProfileV2 or the default profile.
			if (mIsInEditMode) {
				Fragment fWatchlistData = new SubProfileWatchlistDataFragment();
				transaction.add(R.id.fragmentSubprofileWatchlistDataContainer, fWatchlistData, "SubProfileWatchlistDataFragment");
			} else {
				LinearLayout noWatchlistInfo = (LinearLayout) mRoot.findViewById(R.id.orangeHeaderBannerNoWatchlistInfo);
				if (noWatchlistInfo != null) {
					noWatchlistInfo.setVisibility(View.VISIBLE);
				}
			}
			// mFragmentAdded is set only after committing, so a later onCreateView cannot add a
			// second set of children.
			transaction.commit();
			mFragmentAdded = true;
		}
	}

	/**
	 * Set data at child {@link SubProfilePersonalDataFragment}, {@link SubProfileUsageDataFragment} and {@link SubProfileWatchlistDataFragment} fragments that are present.
	 *
	 * @param profileV2 instance of {@link ProfileV2Item}
	 */
	private void initFragmentsData(ProfileV2Item profileV2) {
		// Each child is optional. Only the children found by tag receive the profile, and the flag
		// is set even if none were found.
		Logger.log(TAG, "initFragmentsData() ");

		SubProfilePersonalDataFragment fragmentPersonalData = getFragmentPersonalData();
		SubProfileUsageDataFragment fragmentUsageData = getFragmentUsageData();
		SubProfileWatchlistDataFragment fragmentWatchlistData = getFragmentWatchlistData();

		if (fragmentPersonalData != null)
			fragmentPersonalData.setData(profileV2);
		if (fragmentUsageData != null)
			fragmentUsageData.setData(profileV2);
		if (fragmentWatchlistData != null)
			fragmentWatchlistData.setData(profileV2);

		mFragmentsDataInitialized = true;
	}

	/**
	 * Initialize "Save" Button for this view The button operates depending on the fragment being opened in edit mode (true) or default (false)
	 */
	private void initBtnSaveProfile() {
		// findViewById result is used without a null check, so the layout must contain
		// btnSaveSubprofile.
		Button btnSave = (Button) mRoot.findViewById(R.id.btnSaveSubprofile);

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.log(TAG, "setBtnSaveForWatchlistTab - onCLICK");
				SubProfilePersonalDataFragment fragmentPersonalData = getFragmentPersonalData();

				// With an empty name nothing is sent. The name field is marked as edited,
				// highlighted and focused so the user can fill it in.
				if (!fragmentPersonalData.isEditTextProfileNameFilled()) {
					fragmentPersonalData.setAlreadyEditedProfileName();
					fragmentPersonalData.setEditTextProfileNameBackground();
					getResources().getString(R.string.subprofile_mandatory_field_has_to_be_filled_msg);
					fragmentPersonalData.focusTextNameEdit();
				} else {
					// Collected only after the name check passes, then sent as an update in edit
					// mode or as a new registration in create mode.
					ProfileV2Item collectedProfileData = collectSubprofileData();

					if (mIsInEditMode) {
						// update subprofile
						Logger.log(TAG, "setBtnSaveForWatchlistTab() - edit mode");
						updateSubprofile(collectedProfileData, false);
					} else {
						// create subprofile
						Logger.log(TAG, "setBtnSaveForWatchlistTab() - create mode");
						createSubprofile(collectedProfileData);
					}
				}
			}
		});
	}

	private void initBtnReset() {
	}

	/**
	 * Builds each of the three parts from the first source available: the live child fragment,
	 * then mProfileV2, then the default profile. Example: on a new create screen with no watchlist
	 * child and mProfileV2 still null, the watchlist part comes from ProfileV2Generator's default
	 * item.
	 */
	private ProfileV2Item collectSubprofileData() {
		Logger.log(TAG, "createSubProfile() !!");

		// get data from fragments
		FragmentManager fm = getChildFragmentManager();

		SubProfilePersonalDataFragment fragmentPersonalData = (SubProfilePersonalDataFragment) fm
				.findFragmentByTag("SubProfilePersonalDataFragment");
		SubProfileUsageDataFragment fragmentUsageData = (SubProfileUsageDataFragment) fm
				.findFragmentByTag("SubProfileUsageDataFragment");
		SubProfileWatchlistDataFragment fragmentWatchlistData = (SubProfileWatchlistDataFragment) fm
				.findFragmentByTag("SubProfileWatchlistDataFragment");

		// The default profile is built on every call, even when all three parts come from other
		// sources.
		ProfileV2Item defProf = ProfileV2Generator.getDefaultProfileV2Item();

		SubProfilePersonalDataFragment.PersonalData personalData;
		SubProfileUsageDataFragment.UsageData usageData;
		SubProfileWatchlistDataFragment.WatchlistData watchlistData;

		if (fragmentPersonalData != null) {
			personalData = fragmentPersonalData.getData();
		} else if (mProfileV2 != null) {
			personalData = new SubProfilePersonalDataFragment.PersonalData(mProfileV2);
		} else {
			personalData = new SubProfilePersonalDataFragment.PersonalData(defProf);
		}

		if (fragmentUsageData != null) {
			usageData = fragmentUsageData.getData();
		} else if (mProfileV2 != null) {
			usageData = new SubProfileUsageDataFragment.UsageData(mProfileV2);
		} else {
			usageData = new SubProfileUsageDataFragment.UsageData(defProf);
		}

		if (fragmentWatchlistData != null) {
			watchlistData = fragmentWatchlistData.getData();
		} else if (mProfileV2 != null) {
			watchlistData = new SubProfileWatchlistDataFragment.WatchlistData(mProfileV2);
		} else {
			watchlistData = new SubProfileWatchlistDataFragment.WatchlistData(defProf);
		}

		Logger.i(TAG, "personalData " + personalData.toString());
		Logger.i(TAG, "usageData " + usageData.toString());
		Logger.i(TAG, "watchlistData " + watchlistData.toString());

		// The generator merges the three parts into one ProfileV2Item.
		ProfileV2Generator editor = new ProfileV2Generator(personalData, usageData, watchlistData);

		ProfileV2Item subprofileAccount = editor.getProfileV2Item();
		// Copying the suId keeps the result tied to the sub-account being edited, and
		// updateSubprofile sends that suId. On a create screen before the first onPause,
		// mProfileV2 is null, so no suId is set.
		if(mProfileV2!=null)
			subprofileAccount.setSuId(mProfileV2.getSuId());

		return subprofileAccount;
	}

	/**
	 * Static, so the field is shared by all instances of this fragment and holds only the most
	 * recently started registration task.
	 */
	private static RegisterSubaccountWorkerTask mRegisterSubaccountWorkerTask;

	/**
	 * THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing behind
	 * them on the default serial executor.
	 */
	private void createSubprofile(ProfileV2Item subprofileAccount) {
		Logger.log(TAG, "createSubProfile()!!");
		mRegisterSubaccountWorkerTask = new RegisterSubaccountWorkerTask(subprofileAccount);
		mRegisterSubaccountWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static UpdateSubaccountWorkerTask mUpdateSubaccountWorkerTask;

	/**
	 * The save button always passes reset = false, so the notf_25, notf_28 and notf_70 branches of
	 * the update task close this screen.
	 */
	private void updateSubprofile(ProfileV2Item subprofileAccount, Boolean reset) {
		Logger.log(TAG, "updateSubprofile()!!");
		mUpdateSubaccountWorkerTask = new UpdateSubaccountWorkerTask(subprofileAccount, reset);
		mUpdateSubaccountWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns null if the child with this tag has not been added, for example the watchlist child
	 * on a create screen.
	 */
	private SubProfilePersonalDataFragment getFragmentPersonalData() {
		SubProfilePersonalDataFragment fragmentPersonalData = (SubProfilePersonalDataFragment) getChildFragmentManager()
				.findFragmentByTag("SubProfilePersonalDataFragment");
		return fragmentPersonalData;
	}

	private SubProfileUsageDataFragment getFragmentUsageData() {
		SubProfileUsageDataFragment fragmentUsageData = (SubProfileUsageDataFragment) getChildFragmentManager()
				.findFragmentByTag("SubProfileUsageDataFragment");
		return fragmentUsageData;
	}

	private SubProfileWatchlistDataFragment getFragmentWatchlistData() {
		SubProfileWatchlistDataFragment fragmentWatchlistData = (SubProfileWatchlistDataFragment) getChildFragmentManager()
				.findFragmentByTag("SubProfileWatchlistDataFragment");
		return fragmentWatchlistData;
	}

	// *************************************************************************************************
	// listening class for dialog interactions
	class SimpleDialogListenerExtended implements SimpleDialogFragment.SimpleDialogListener, Serializable {

		/**
		 * Fixed serialization id for this Serializable listener.
		 */
		private static final long serialVersionUID = -2468263061363202519L;

		/**
		 * Transient, so after deserialization it is null and the null checks below skip all
		 * navigation.
		 */
		private transient FragmentNavigationManager lNavigationManager;

		/**
		 * Copy of mShouldOpenProfileSelectionFragment taken when the listener is built.
		 */
		private boolean lShouldOpenProfileSelectionFragment;

		public SimpleDialogListenerExtended(FragmentNavigationManager navigationManager, boolean shouldOpenProfileSelectionFragment) {
			lNavigationManager = navigationManager;
			lShouldOpenProfileSelectionFragment = shouldOpenProfileSelectionFragment;
		}

		/**
		 * The positive button only closes the dialog and leaves this screen open.
		 */
		@Override
		public void onDialogPositiveClick(DialogFragment dialog) {
			Logger.log(TAG, "SimpleDialogListenerExtended() positive click!!");
			dialog.dismiss();
		}

		/**
		 * The negative button closes the dialog and this fragment. If requested, it also opens the
		 * selection fragment, reading the outer mShouldOpenProfileSelectionDialogOnBack at click
		 * time.
		 */
		@Override
		public void onDialogNegativeClick(DialogFragment dialog) {
			Logger.log(TAG, "SimpleDialogListenerExtended() negative click!!");
			dialog.dismiss();
			if (lNavigationManager != null) {
				lNavigationManager.closeFragmentOnTopOfStack();
			}
			if (lShouldOpenProfileSelectionFragment && (lNavigationManager != null)) {
				lNavigationManager.openSubProfileSelectionFragment(mShouldOpenProfileSelectionDialogOnBack);
			}
		}
	}

	// ***** EXTRA CLASSES *****************************************************************************

	private class RegisterSubaccountWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean>
			implements DialogInterface.OnCancelListener {

		/**
		 * Profile to register, fixed when the task is built on the save click.
		 */
		ProfileV2Item taskSubprofile;

		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask makes writes from the
		 * background step visible in the result step.
		 */
		ParserResponse taskResponse;

		public RegisterSubaccountWorkerTask(ProfileV2Item subprofile) {
			super(getMainActivity());
			this.taskSubprofile = subprofile;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * A null profile or an InternThrowError or NetworkError gives false. Other exceptions are
		 * not caught here.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean b = false;
			try {
				b = (taskSubprofile != null) ? registerSubaccount() : false;
			} catch (InternThrowError e) {
				e.printStackTrace();
				b = false;
			} catch (NetworkError e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		/**
		 * Handles each response independently, so one response list can trigger several dialogs or
		 * navigation steps. The result flag does not change any of it; only the response codes do.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (taskResponse != null && taskResponse.getResponses() != null) {
				ArrayList<ResponseItem> responses = taskResponse.getResponses();
				for (int i = 0; i < responses.size(); i++) {
					ResponseItem r = responses.get(i);
					// err_83 shows a standard notification with a dismiss button and no second
					// action.
					if (r.getCode().equals("err_83")) {
						NotificationManager.showStandardNotification(-1, getString(R.string._E059_MBOX_TITL), getString(R.string._E059_MBOX_MSG), getString(R.string._E059_MBOX_BTN1), "", NotificationManager.ButtonAction.DISMISS, NotificationManager.ButtonAction.DO_NOTHING);
					}
					// notf_11 closes this screen right away and, if requested, opens the
					// sub-profile selection fragment.
					if (r.getCode().equals("notf_11")) {
						mNavigationManager.closeFragmentOnTopOfStack();
						if (mShouldOpenProfileSelectionFragment) {
							mNavigationManager.openSubProfileSelectionFragment(mShouldOpenProfileSelectionDialogOnBack);
						}
					}
					// For notf_28, navigation is left to the dialog listener. This screen closes
					// only on the negative button.
					if (r.getCode().equals("notf_28")) {

						//show notification
						SimpleDialogListenerExtended listener = new SimpleDialogListenerExtended(mNavigationManager, mShouldOpenProfileSelectionFragment);
						String message = getResources().getString(R.string.subprofile_confirm_dialog_message);
						NotificationManager.openNotificationDialog(getResources().getString(R.string.subprofile_confirm_dialog_header), message, getResources().getString(R.string.subprofile_dialog_btn_empty), getResources().getString(R.string.subprofile_dialog_btn_ok), listener);

					}

					// notf_60 is logged as an already existing sub-user and shows the create
					// warning dialog.
					if (r.getCode().equals("notf_60")) {
						Logger.i(TAG, "RegisterSubaccountWorkerTask sub-user already exists!!");
						NotificationManager.openSimpleDialogOK2Action(
								getResources().getString(R.string.subprofile_dialog_warning_create_existing_profilename_title),
								getString(R.string.subprofile_dialog_warning_create_existing_profilename_message), R.drawable.ico_new,
								getString(R.string.subprofile_dialog_warning_create_existing_profilename_ok),
								NotificationManager.ButtonAction.DISMISS);
					}
					// err_4 is logged as a non-unique user id and shows the update warning dialog.
					if (r.getCode().equals("err_4")) {
						Logger.i(TAG, "RegisterSubaccountWorkerTask user id not unique");
						NotificationManager.openSimpleDialogOK2Action(
								getResources().getString(R.string.subprofile_dialog_warning_update_existing_profilename_title),
								getString(R.string.subprofile_dialog_warning_update_existing_profilename_message), R.drawable.ico_new,
								getString(R.string.subprofile_dialog_warning_update_existing_profilename_ok),
								NotificationManager.ButtonAction.DISMISS);
					}
					// err_14 opens the _E060 dialog whatever display_head holds; the comparison
					// with the resource string does not change the result.
					if (r.getCode().equals("err_14")) {
						String message = r.getParamValue("display_head");
						if (message != null && !message.equals("")
								&& message.equals(getResources().getString(R.string.subprofile_wrong_date_msg_from_server))) {
							// show modal message
							NotificationManager.openSimpleDialogOK2Action(getResources().getString(R.string._E060_MBOX_TITL),
									getString(R.string._E060_MBOX_MSG), R.drawable.ico_new, getString(R.string._E060_MBOX_BTN1),
									NotificationManager.ButtonAction.DISMISS);
						} else {
							// show modal message
							NotificationManager.openSimpleDialogOK2Action(getResources().getString(R.string._E060_MBOX_TITL),
									getString(R.string._E060_MBOX_MSG), R.drawable.ico_new, getString(R.string._E060_MBOX_BTN1),
									NotificationManager.ButtonAction.DISMISS);
						}
						Logger.i(TAG, "RegisterSubaccountWorkerTask request parameter out of range");
					}

				}
			}

			if (result) {
			}
		}

		/**
		 * Registers the sub-account, then checks whether any response is notf_11 or notf_28. If
		 * so, and the profile has a whitelist or blacklist enabled, it creates the matching empty
		 * playlists for the new sub-user. It returns true whenever no exception is thrown, so the
		 * task's result only reflects exceptions.
		 */
		private Boolean registerSubaccount() throws NetworkError, InternThrowError {
			MainActivity mainActivity = (MainActivity) getActivity();
			taskResponse = PlayoutSdk.getSrtlInterface().registerSubAccount(mainActivity, taskSubprofile);

			// subprofile creation success?
			Boolean successRegister = false;
			// A response list that is null leaves successRegister false, so no playlists are
			// created.
			if (taskResponse.getResponses() != null)
			for (ResponseItem r : taskResponse.getResponses()) {
				if (r.getCode().equals("notf_11") || r.getCode().equals("notf_28")) {
					successRegister = true;
					break;
				}
			}

			// white/blacklists enabled?
			Boolean listEnabled = false;
			// A profile without playlist validity counts as having no lists enabled.
			PlaylistValidityItem pl = taskSubprofile.getPlaylistValidity();
			if (pl != null && (pl.isBlacklist() || pl.isWhitelist()))
				listEnabled = true;

			// set lists for user
			if (successRegister && listEnabled) {
				// get all data from parent for sub user
				ProfileV2ParserResponse taskParentProfileResponse = (ProfileV2ParserResponse) PlayoutSdk.getSrtlInterface()
						.getProfileV2(getMainActivity(), null);
				// The new sub-user's id comes from the parent profile. The sub-account is matched
				// by the display name that was just registered.
				ProfileV2Item taskParentProfile = taskParentProfileResponse.getProfile();
				// Both playlist requests below use this sub-account's suid.
				SubAccount su = taskParentProfile.getSubAccountByName(taskSubprofile.getUserDispName());
				// now set whitelist, blacklist for sub user
				if (pl.isWhitelist()) {
					// whitelist --> please NOTE that internal ID of playlist type for "whitelist" directory is "whitelist" !!!!
					String postDataW = PlayoutSdk.getSrtlInterface().createPostXMLAddToPlaylist("Whitelist", "whitelist",
							new ArrayList<AssetItem>(), pl.isWhitelist(), su.getSuid());
					// Each playlist is created with an empty asset list through the application's
					// global context rather than the activity.
					PlayoutSdk.getSrtlInterface().createPlaylist(WelribexApplication.getGlobalAppContext(), postDataW);
				}
				if (pl.isBlacklist()) {
					// blacklist --> please NOTE that internal ID of playlist type for "blacklist" directory is "blacklist" !!!!
					String postDataB = PlayoutSdk.getSrtlInterface().createPostXMLAddToPlaylist("Blacklist", "blacklist",
							new ArrayList<AssetItem>(), pl.isBlacklist(), su.getSuid());
					// Only the lists flagged as enabled are created, so a profile with only a
					// blacklist gets no whitelist request.
					PlayoutSdk.getSrtlInterface().createPlaylist(WelribexApplication.getGlobalAppContext(), postDataB);
				}
			}

			return true;
		}

	}

	/**
	 * Static, shared by all instances, and holding the most recently started reload task.
	 */
	private static ReloadSubaccountWorkerTask mReloadSubaccountWorkerTask;

	/**
	 * Fetches a sub-account's profile by suid in the background, then refills the child fragments
	 * with it.
	 */
	private class ReloadSubaccountWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean>
			implements DialogInterface.OnCancelListener {

		/**
		 * Sub-account id to fetch; a null value makes doInBackground return false without a
		 * request.
		 */
		String taskSuid;
		ProfileV2ParserResponse taskResponse;

		public ReloadSubaccountWorkerTask(String suid) {
			super(getMainActivity());
			this.taskSuid = suid;
		}

		@Override
		protected void onPreExecute() {
            Logger.i(TAG, "UpdateSubaccountWorkerTask " );
			super.onPreExecute();
		}

		/**
		 * InternThrowError and NetworkError are turned into false, so no refill happens after a
		 * failed fetch.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean b = false;
			try {
				b = (taskSuid != null) ? reloadSubaccount() : false;
			} catch (InternThrowError e) {
				e.printStackTrace();
				b = false;
			} catch (NetworkError e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		/**
		 * The progress dialog is closed through the navigation manager before super.onPostExecute
		 * runs.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			mNavigationManager.closeProgressDialog();

			if (taskResponse != null && taskResponse.getResponses() != null) {
				ArrayList<ResponseItem> responses = taskResponse.getResponses();
				for (int i = 0; i < responses.size(); i++) {
					ResponseItem r = responses.get(i);
					if (r.getCode().equals("notf_24")) {
					}
				}
			}
			// The children are refilled only after a request that threw no error.
			// initFragmentsData sets mFragmentsDataInitialized again.
			if (result && taskResponse != null) {
				initFragmentsData(taskResponse.getProfile());
			}

			super.onPostExecute(result);
		}

		/**
		 * Returns true unless the request throws, so the result does not depend on the response
		 * codes.
		 */
		private Boolean reloadSubaccount() throws NetworkError, InternThrowError {

			MainActivity mainActivity = (MainActivity) getActivity();
			taskResponse = (ProfileV2ParserResponse) PlayoutSdk.getSrtlInterface().getProfileV2(mainActivity, taskSuid);

			return true;
		}

	}

	/**
	 * Sends an edited sub-profile and sets its whitelist and blacklist states, then handles the
	 * response codes. notf_25 and notf_28 may reset watch time before closing the screen.
	 */
	private class UpdateSubaccountWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean>
			implements DialogInterface.OnCancelListener {

		/**
		 * Profile to send; suId, profile type and list flags are copied from it in the
		 * constructor.
		 */
		ProfileV2Item taskSubprofile;
		String taskSuid;
		ParserResponse taskResponse;
		Boolean taskReset;
		String taskProfileType;
		Boolean taskIsWhitelistEnabled;
		Boolean taskIsBlacklistEnabled;

		/**
		 * Runs on the main thread when the task is created, so its reads of the profile happen
		 * before any background work.
		 */
		public UpdateSubaccountWorkerTask(ProfileV2Item subprofile, Boolean reset) {
			super(getMainActivity());

			// Without playlist validity, a new PlaylistValidityItem supplies both flags.
			PlaylistValidityItem pl = subprofile.getPlaylistValidity();
			if (pl == null)
				pl = new PlaylistValidityItem();

			this.taskSubprofile = subprofile;
			this.taskSuid = subprofile.getSuId();
			this.taskReset = reset;
			// The first user group is sent as the profile type, so the profile needs at least one
			// group. Example: groups [A, B] send A.
			this.taskProfileType = subprofile.getUserGroups().get(0);
			this.taskIsWhitelistEnabled = pl.isWhitelist();
			this.taskIsBlacklistEnabled = pl.isBlacklist();

		}

		@Override
		protected void onPreExecute() {
            Logger.i(TAG, "UpdateSubaccountWorkerTask " );
			super.onPreExecute();
		}

		/**
		 * A null profile or an InternThrowError or NetworkError gives false. onPostExecute still
		 * runs and checks any response set before the error.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean b = false;
			try {
				b = (taskSubprofile != null) ? updateSubaccount() : false;
			} catch (InternThrowError e) {
				e.printStackTrace();
				b = false;
			} catch (NetworkError e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		/**
		 * Each response code is checked on its own. A list holding both notf_28 and notf_70 would
		 * close the screen and show a dialog for each.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (taskResponse != null && taskResponse.getResponses() != null) {
				ArrayList<ResponseItem> responses = taskResponse.getResponses();
				for (int i = 0; i < responses.size(); i++) {
					ResponseItem r = responses.get(i);
					// err_1 shows the _E006 message. err_50 or err_51 show the same title with the
					// _E010 input-error text.
					if (r.getCode().equals("err_1") ) {
						NotificationManager.openSimpleDialogOK2Action(getResources().getString(R.string._E006_MBOX_TITL),
								getString(R.string._E006_MBOX_MSG), R.drawable.ico_new, getString(R.string._E006_MBOX_BTN1),
								NotificationManager.ButtonAction.DISMISS);
					} else if (r.getCode().equals("err_50") ||
							r.getCode().equals("err_51")) {
						NotificationManager.openSimpleDialogOK2Action(getResources().getString(R.string._E006_MBOX_TITL),
								getString(R.string._E010_INP_ERR), R.drawable.ico_new, getString(R.string._E006_MBOX_BTN1),
								NotificationManager.ButtonAction.DISMISS);
					}
					// err_14 opens the _E060 dialog in both branches; the display_head value is
					// only logged and compared.
					if (r.getCode().equals("err_14")) {
						String message = r.getParamValue("display_head");
						Logger.i(TAG, "UpdateSubaccountWorkerTask err_14 msg: " + message);
						if (message != null && !message.equals("")
								&& message.equals(getResources().getString(R.string.subprofile_wrong_date_msg_from_server))) {
							// show modal message
							NotificationManager.openSimpleDialogOK2Action(getResources().getString(R.string._E060_MBOX_TITL),
									getString(R.string._E060_MBOX_MSG), R.drawable.ico_new, getString(R.string._E060_MBOX_BTN1),
									NotificationManager.ButtonAction.DISMISS);
						} else {
							// show modal message
							NotificationManager.openSimpleDialogOK2Action(getResources().getString(R.string._E060_MBOX_TITL),
									getString(R.string._E060_MBOX_MSG), R.drawable.ico_new, getString(R.string._E060_MBOX_BTN1),
									NotificationManager.ButtonAction.DISMISS);
						}
					}
					// err_6 uses input-error strings for both title and message.
					if (r.getCode().equals("err_6")) {

						NotificationManager.openSimpleDialogOK2Action(getResources().getString(R.string._E007_INP_ERR),
								getString(R.string._E008_INP_ERR), R.drawable.ico_new, getString(R.string._E006_MBOX_BTN1),
								NotificationManager.ButtonAction.DISMISS);
					}
					// If the watch duration or time frame changed from the profile first passed
					// in, remaining and consumed watch time are reset before the screen closes.
					// With reset = true the screen stays open.
					if (r.getCode().equals("notf_25")) {
						Logger.log(TAG, "UpdateSubaccountWorkerTask() onPostExecute() notf_25");
						if(!taskReset) {
							if (isTimeRangeOrDayTimeDifferent()) {
								WatchTimeManager.getInstance(getMainActivity(), null).resetRemainingAndConsumedTime(true);
							}
							mNavigationManager.closeFragmentOnTopOfStack();
						}
					}
					// Handled the same way as notf_25.
					if (r.getCode().equals("notf_28")) {
						Logger.log(TAG, "UpdateSubaccountWorkerTask() onPostExecute() notf_28");
						if (!taskReset) {
							if (isTimeRangeOrDayTimeDifferent()) {
								WatchTimeManager.getInstance(getMainActivity(), null).resetRemainingAndConsumedTime(true);
							}
							mNavigationManager.closeFragmentOnTopOfStack();
						}
					}
					// Closes the screen unless resetting, and always shows the _E060 dialog.
					if (r.getCode().equals("notf_70")){
						Logger.log(TAG, "UpdateSubaccountWorkerTask() onPostExecute() notf_70");
						if (!taskReset) {
							mNavigationManager.closeFragmentOnTopOfStack();
						}
						// show modal message
						NotificationManager.openSimpleDialogOK2Action(getResources().getString(R.string._E060_MBOX_TITL),
								getString(R.string._E060_MBOX_MSG), R.drawable.ico_new, getString(R.string._E060_MBOX_BTN1),
								NotificationManager.ButtonAction.DISMISS);
					}
					// Uses the same dialog and log text as the registration task for this code.
					if (r.getCode().equals("notf_60")) {
						Logger.i(TAG, "RegisterSubaccountWorkerTask sub-user already exists!!");
						NotificationManager.openSimpleDialogOK2Action(
								getResources().getString(R.string.subprofile_dialog_warning_create_existing_profilename_title),
								getString(R.string.subprofile_dialog_warning_create_existing_profilename_message), R.drawable.ico_new,
								getString(R.string.subprofile_dialog_warning_create_existing_profilename_ok),
								NotificationManager.ButtonAction.DISMISS);
					}
					// Uses the same dialog and log text as the registration task for this code.
					if (r.getCode().equals("err_4")) {
						Logger.i(TAG, "RegisterSubaccountWorkerTask user id not unique");
						NotificationManager.openSimpleDialogOK2Action(
								getResources().getString(R.string.subprofile_dialog_warning_update_existing_profilename_title),
								getString(R.string.subprofile_dialog_warning_update_existing_profilename_message), R.drawable.ico_new,
								getString(R.string.subprofile_dialog_warning_update_existing_profilename_ok),
								NotificationManager.ButtonAction.DISMISS);
					}
				}
			}

			if (result) {
			}
		}

		/**
		 * Compares the profile passed in the arguments with the one being saved (mProfileV2 is
		 * overwritten in onPause). Any change in duration, time frame begin or time frame end
		 * counts, and that causes the remaining and consumed watch time to be reset.
		 */
		private Boolean isTimeRangeOrDayTimeDifferent() {
			// Requires a "subprofile" argument with non-null duration and time-frame values, since
			// equals is called on each of them. Example: a duration changed from 60 to 90 returns
			// true at the first check.
			ProfileV2Item baseline = (ProfileV2Item) getArguments().getSerializable("subprofile");
			if(!baseline.getWatchDuration().equals(taskSubprofile.getWatchDuration())){
				return true;
			}
			if(!baseline.getWatchTimeFrameBegin().equals(taskSubprofile.getWatchTimeFrameBegin())){
				return true;
			}
			if(!baseline.getWatchTimeFrameEnd().equals(taskSubprofile.getWatchTimeFrameEnd())){
				return true;
			}
			return false;
		}

		/**
		 * Sends the update first, then always posts both playlists, each with its enabled flag, so
		 * a disabled list is sent as disabled rather than skipped. Returns true unless a call
		 * throws.
		 */
		private Boolean updateSubaccount() throws NetworkError, InternThrowError {
			MainActivity mainActivity = (MainActivity) getActivity();
			taskResponse = PlayoutSdk.getSrtlInterface().updateSubAccount(mainActivity, taskSuid, taskReset, taskProfileType,
					taskSubprofile);

			// set whitelist and blacklist of the sub user with their enabled state
			String postDataW = PlayoutSdk.getSrtlInterface().createPostXMLAddToPlaylist("Whitelist",
					"whitelist", new ArrayList<AssetItem>(), taskIsWhitelistEnabled, taskSuid);
			PlayoutSdk.getSrtlInterface().createPlaylist(WelribexApplication.getGlobalAppContext(), postDataW);
			String postDataB = PlayoutSdk.getSrtlInterface().createPostXMLAddToPlaylist("Blacklist",
					"blacklist", new ArrayList<AssetItem>(), taskIsBlacklistEnabled, taskSuid);
			PlayoutSdk.getSrtlInterface().createPlaylist(WelribexApplication.getGlobalAppContext(), postDataB);

			return true;
		}

		/**
		 * Starts a reload for the suId in mProfileV2, so mProfileV2 must be non-null when it is
		 * called.
		 */
		private void reloadSubprofile() {
			mReloadSubaccountWorkerTask = new ReloadSubaccountWorkerTask(mProfileV2.getSuId());
			mReloadSubaccountWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

}
