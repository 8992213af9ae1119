/*
 * Runs the app's startup session flow. On creation it resets the player and crash-flag preferences
 * and clears session data. onActivityCreated then picks a path from offline mode, connectivity and
 * the stored one-time token. When online it starts WorkerTask, whose background step
 * workOnStartSession checks the app version, starts a session and may re-login as a saved
 * subprofile, returning a result code that onPostExecute maps to a navigation target on the UI
 * thread. The done flag, saved across instance state, keeps a recreated online fragment from
 * starting the session twice, and flags set in onActivityCreated are acted on in onResume.
 */
package de.welribex.vod.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.SrtlInterface;
import com.siemens.playoutsdk.datamodel.LoginSubprofileData;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.xml.ProfileV2ParserResponse;
import com.siemens.playoutsdk.managers.URLCreator;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.dialogs.SimpleDialogFragment;
import de.welribex.vod.activity.fragment.dialogs.WaitingDialogFragment;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.general.PlayoutSdkWrapper;
import de.welribex.vod.tools.managers.DataLoadingManager;
import de.welribex.vod.tools.managers.NotificationManager;
import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class SplashFragment extends BaseFragment {

    public static final String TAG = "FRAGMENT_SPLASH";
    MainActivity mMainActivity;
    public static final String SPLASH_DONE = "";
    /**
     * Codes returned by workOnStartSession and switched on in WorkerTask.onPostExecute;
     * workOnStartSession assigns the literals 0, 1, 2, 4, 5 and -1 directly, so these values must
     * stay equal to them.
     */
    public static final int DONE_SHOW_NOT_SUPPORTED = 0;
    public static final int DONE_SHOW_LOGIN = 1;
    public static final int DONE_SHOW_PROFILES = 2;
    public static final int DONE_SHOW_HOME = 4;
    public static final int DONE_SHOW_START_PAGE = 5;
    public static final int CONNECTION_ERROR = -1;
    /**
     * Holds the err_2 item from the last version check, or null when the version is supported;
     * workOnStartSession proceeds to login only when it is null, and the not-supported dialog
     * reads its texts from it.
     */
    ResponseItem mIsVersionSupportedResponseItem;
    /**
     * Set when a login response has already opened a dialog, so onPostExecute does not open the
     * login dialog on top of it.
     */
    boolean mIsDialogDisplayed = false;
    /**
     * Set in onActivityCreated when there is neither a connection nor a one-time token; onResume
     * then sends the user to the offline start page.
     */
    private boolean mIsOfflineWarningShowed = false;
    /**
     * Set when offline mode is off and the device has no connection but a one-time token exists;
     * onResume then offers to switch to offline mode.
     */
    private boolean mWasOnlineNowOffline = false;


    /**
     * Running session task, cleared when it finishes or is cancelled; onSaveInstanceState cancels
     * it if it is still present.
     */
    WorkerTask mw;
    /**
     * True once the session start has been launched; saved under SPLASH_DONE so that a recreated,
     * online fragment opens the home page instead of starting another worker.
     */
    boolean done = false;

    /**
     * Passed to the profile selection dialog; if loading the profiles fails the user is sent to
     * the login dialog, and success needs no action here.
     */
    DataLoadingManager.onLoadUpCallback mProfilesLoadCallBack = new DataLoadingManager.onLoadUpCallback() {

        @Override
        public void onLoadFinished(boolean success) {
            if (!success) {
                Logger.log("ProfileSelection", "profile selection dialog loader failed");
                mMainActivity.getNavigationManager().openLoginDialog();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.activity_splash, container, false);
        mMainActivity = (MainActivity) getActivity();
        // Restores the flag only when it was saved as true; a false or missing value leaves the
        // field at false.
        if (savedInstanceState != null && savedInstanceState.getBoolean(SPLASH_DONE)) {
            this.done = savedInstanceState.getBoolean(SPLASH_DONE);
        }

        // clear persistent objects for player UI so they can reset to defaults
        PersistentDataController.savePersistentObject(mMainActivity,
                SrtlInterface.PersistentDataControllerIds.PERSISTENT_BRIGHTNESS_PLAYER, null);
        PersistentDataController.savePersistentObject(mMainActivity,
                SrtlInterface.PersistentDataControllerIds.PERSISTENT_VOLUME_PLAYER, null);

        Logger.log("SplashActivity", "started");
        // Resets the uncaughtError flag in the private global preferences on every splash start;
        // commit writes synchronously, so the flag is cleared before the following steps run.
        SharedPreferences prefs = mMainActivity.getSharedPreferences("myGlobalPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("uncaughtError", false);
        editor.commit();

        // make sure we start a new session
        PlayoutSdk.getSrtlInterface().clearSessionData();
        mUnbindableView = root;


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onActivityCreated, so the flags set there are handled here; the
        // no-token warning takes precedence over the connection-lost prompt.
        if (mIsOfflineWarningShowed) {
            getNavigationManager().openStartPageOffline();
        } else if (mWasOnlineNowOffline) {
            // the connection was lost: offer the offline mode
            CloseDialogListener listener = new CloseDialogListener();
            NotificationManager.openNotificationDialog(
                    mMainActivity.getResources().getString(R.string.network_lost_parent_title_popup),
                    mMainActivity.getResources().getString(R.string.network_lost_parent_popup_message),
                    mMainActivity.getResources().getString(R.string.network_lost_parent_popup_positive_button),
                    mMainActivity.getResources().getString(R.string.network_lost_parent_popup_negative_button),
                    listener);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mMainActivity == null) {
            mMainActivity = (MainActivity) getActivity();
        }

        // Offline branch, taken when offline mode is on or there is no network. Without a one-time
        // token, offline use is not possible. With no network the user gets the offline start
        // page. If the network is actually up, offline mode is switched off and a normal online
        // session start runs.
        if (MainActivity.isOfflineMode() || !FragmentNavigationManager.isOnline(mMainActivity)) {
            Logger.e(TAG, "App was in offline");

            if (PlayoutSdkWrapper.getOneTimeToken(mMainActivity) == null) {
                Logger.e(TAG, "show warning window that for offline mode we need onetimetoken");
                if (!FragmentNavigationManager.isOnline(mMainActivity)) {
                    mIsOfflineWarningShowed = true;
                } else {
                    Logger.e(TAG, " we are online, but the Mode is offline and the USER login is UNKNOWN, go login and load first");
                    done = true;
                    getMainActivity().setOfflineMode(false);
                    startWorker();
                }


            } else if (MainActivity.isOfflineMode()) {
                mMainActivity.getNavigationManager().openOfflineMode();
            } else {
                //the app was online and lose the connection
                mWasOnlineNowOffline = true;
            }

        } else {

            // done is true only if a session start was launched before the fragment was recreated,
            // so the home page opens without logging in again.
            if (done) {
                Logger.e(TAG, "switch to main");
                switchToMainFragment();
            } else {
                Logger.e(TAG, "online and load first");
                this.done = true;
                startWorker();
            }
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Cancelling prevents the old task's onPostExecute from running against this instance,
        // while done is still saved as true so the restored fragment opens the home page.
        if (this.mw != null) {
            this.mw.cancel(true);
        }

        outState.putBoolean(SPLASH_DONE, this.done);
        super.onSaveInstanceState(outState);
    }

    private void switchToMainFragment() {
        Logger.log(TAG, "switchToMainFragment()");
        mMainActivity.getNavigationManager().openHomePage();

    }


    /**
     * Runs on the WorkerTask background thread and returns a code built up in lastValue as the
     * steps succeed. A rejected version leaves 0, and a refused login gives 5. A login without a
     * saved subprofile gives 2, and a successful subprofile re-login with user groups gives 4. A
     * NetworkError anywhere gives -1. On a CommonError the code reached so far is returned, e.g. 1
     * if startSession itself failed.
     */
    private Integer workOnStartSession() {
        Logger.e(TAG, "workOnStartSession");
        Integer lastValue = 0;
        try {
            // check if current version of app is supported
            this.workOnIsVersionSupported();
            // Only a supported version (no err_2 item stored) continues to login; otherwise 0 is
            // returned and the not-supported dialog is shown.
            if (this.mIsVersionSupportedResponseItem == null) {
                // 1 is what remains if startSession throws a CommonError, and onPostExecute maps
                // it to the login dialog.
                lastValue = 1;
                // start the session via login or onetimetoken
                ArrayList<ResponseItem> startSessionRespItems = PlayoutSdkWrapper.startSession(mMainActivity).getResponses();
                boolean loginResult = this.handleResponseOfStartSession(startSessionRespItems);
                if (!loginResult) {
                    Logger.e(TAG, "show login");
                    // make sure we start a new session
                    PlayoutSdk.getSrtlInterface().clearSessionData();
                    // onPostExecute maps 5 to opening the home page with the default session
                    // setup.
                    lastValue = 5;
                } else {
                    // Logged in as the main user; 2 leads to profile selection unless the
                    // saved-subprofile re-login below raises it to 4.
                    lastValue = 2;
                    LoginSubprofileData subUserData = (LoginSubprofileData) PersistentDataController.returnPersistentObject(mMainActivity,
                            com.siemens.playoutsdk.SrtlInterface.PersistentDataControllerIds.PERSISTENT_LOGIN_SUB_DATA);
                    // check if user is logged in as adult already & had a kid user selected
                    if (subUserData != null) {
                        // get repsonse so we can get list of user groups
                        ProfileV2ParserResponse parentProfileResponse = (ProfileV2ParserResponse) PlayoutSdk.getSrtlInterface().getProfileV2(mMainActivity, null);

                        // The parent profile must report at least one user group before the
                        // subprofile re-login is tried; otherwise the result stays 2.
                        if (parentProfileResponse.getProfile() != null && parentProfileResponse.getProfile().getUserGroups() != null && parentProfileResponse.getProfile().getUserGroups().size() > 0) {
                            // User is authenticated with <suid>=null
                            // so this map will be used to login as subprofile with the special case user group
                            // make sure to associate the login with the parent profile
                            PlayoutSdk.getSrtlInterface().setSelectedProfileParent(parentProfileResponse.getProfile());

                            // Re-login as the saved subprofile's suid; its responses go through
                            // the same handling as the first login, so a lock or error code here
                            // can open a dialog too.
                            ArrayList<ResponseItem> reLoginRespItems = PlayoutSdk.getSrtlInterface().relogin(mMainActivity, subUserData.getSuid(), "", true, true).getResponses();
                            boolean reloginResult = this.handleResponseOfStartSession(reLoginRespItems);
                            if (reloginResult) {// logged in as subuser
                                ProfileV2ParserResponse resp = (ProfileV2ParserResponse) PlayoutSdk.getSrtlInterface().getProfileV2(mMainActivity, subUserData.getSuid());
                                // The subprofile's first user group is written under USER_GROUP
                                // into the parameter table returned by getParamClone.
                                Hashtable<String, String> lParams = PlayoutSdk.getSrtlInterface().getParamClone();
                                if (resp.getProfile() != null && resp.getProfile().getUserGroups() != null && resp.getProfile().getUserGroups().size() != 0) {
                                    //TODO: get the right userGroup by name
                                    PlayoutSdk.getSrtlInterface().putParam(lParams, URLCreator.USER_GROUP, resp.getProfile().getUserGroups().get(0));
                                    PlayoutSdk.getSrtlInterface().setSelectedProfile(resp.getProfile());

                                    // Only a subprofile with at least one user group yields 4;
                                    // otherwise 2 remains and profile selection is shown.
                                    lastValue = 4;
                                }
                            }
                        }

                    }
                }
            }
        } catch (NetworkError e) {
            // A network failure at any step replaces the progress code, so the offline start page
            // is shown.
            lastValue = -1;
        } catch (CommonError e) {
            ErrMessageHandler.handleCommonError(mMainActivity, e, getResources());
        }

        return lastValue;
    }

    /**
     * Scans the login responses in order and returns true only when notf_2 or notf_5 was seen and
     * no stopping code came after it. The codes notf_71, notf_73, err_33, err_66 and err_73 stop
     * the scan with false, and three of them also set mIsDialogDisplayed. notf_78, notf_90 and
     * unknown codes leave the result unchanged. For example, [notf_2, notf_90] gives true,
     * [notf_2, err_33] gives false, and an empty list gives false.
     */
    private boolean handleResponseOfStartSession(ArrayList<ResponseItem> resps) {
        boolean result = false;
        for (ResponseItem r : resps) {
            // already logged in
            if (r.getCode().equals("notf_71")) {
                // make sure we start a new session
                PlayoutSdk.getSrtlInterface().clearSessionData();
                result = false;
                break;
            }
            // Account temporarily locked in
            else if (r.getCode().equals("notf_73")) {
                // make sure we start a new session
                PlayoutSdk.getSrtlInterface().clearSessionData();
                mIsDialogDisplayed = true;
                NotificationManager.openSimpleDialogOK2Action(getString(R.string._E109_MBOX_TITL), getString(R.string._E109_MBOX_MSG),
                        R.drawable.ico_new, getString(R.string._E109_MBOX_BTN1), NotificationManager.ButtonAction.OPEN_HOMEPAGE);
                result = false;
                break;
            }
            // login accepted
            else if (r.getCode().equals("notf_2")) {
                result = true;
            }
            // login for user (offline) without srtl auth session but with a onetimetocken
            else if (r.getCode().equals("notf_5")) {
                result = true;

            }
            // invalid user or password
            else if (r.getCode().equals("err_33")) {
                mIsDialogDisplayed = true;
                NotificationManager.showGeneralNotfication(r, getResources());
                result = false;
                break;
            }
            // account deactivated
            else if (r.getCode().equals("err_66")) {
                result = false;
                break;
            }
            // supression of abonnement
            else if (r.getCode().equals("err_73")) {
                this.mIsDialogDisplayed = true;
                this.displayErrorMessage(r, r.getCode());
                result = false;
                break;
            }
            // deactivation of account because of time limitation
            else if (r.getCode().equals("notf_78")) {
                // keep the session active
            }
            // Push on Trigger
            else if (r.getCode().equals("notf_90")) {
                // keep the session active
            }
        }


        return result;
    }

    /**
     * Stores the version-check outcome in mIsVersionSupportedResponseItem, and the last matching
     * code wins: notf_14 clears it and err_2 sets it, so [err_2, notf_14] counts as supported. A
     * NetworkError is rethrown so the caller returns CONNECTION_ERROR. A CommonError goes to a
     * handler that closes the activity and leaves the field unchanged.
     */
    private void workOnIsVersionSupported() throws InternalError, NetworkError {
        try {
            ArrayList<ResponseItem> responses_sup = PlayoutSdk.getSrtlInterface().isVersionSupported(this.mMainActivity, PlayoutSdk.getSrtlInterface().getParam(URLCreator.LANG));
            for (ResponseItem r : responses_sup) {
                if (r.getCode().equals("notf_14")) {
                    this.mIsVersionSupportedResponseItem = null;
                } else if (r.getCode().equals("err_2")) {
                    this.mIsVersionSupportedResponseItem = r;
                }

            }
        } catch (NetworkError e) {
            throw e;
        } catch (CommonError e) {
            ErrMessageHandler.handleCommonErrorWithActivityClose(this.mMainActivity, e, getResources());
        }
    }

    /**
     * Only reached for code 0, which workOnStartSession returns only after the version check
     * stored an err_2 item, so r is that item. The server texts are used when header_01 is
     * non-empty; otherwise local strings are shown without a cancel button. In both cases
     * dismissing finishes the activity.
     */
    private void showVersionNotSupportedDialog(ResponseItem r) {
        if (r.getTextFromID("header_01").length() > 0) {
            NotificationManager.showStandardNotification(-1,
                    r.getTextFromID("header_01"),
                    r.getTextFromID("text_01"),
                    r.getTextFromID("button_01"),
                    r.getTextFromID("button_cancel"),
                    NotificationManager.ButtonAction.OPEN_APP_STORE,
                    NotificationManager.ButtonAction.DISMISS_AND_FINISH,
                    NotificationManager.DismissAction.FINISH_ACTIVITY
            );
        } else {
            NotificationManager.showStandardNotification(-1,
                    getResources().getString(R.string.NOTIF_APP_VERSION_NOT_SUPPORTED_TITLE),
                    getResources().getString(R.string.NOTIF_APP_VERSION_NOT_SUPPORTED_TEXT),
                    getResources().getString(R.string.go_to_app_store),
                    "",
                    NotificationManager.ButtonAction.OPEN_APP_STORE,
                    null,
                    NotificationManager.DismissAction.FINISH_ACTIVITY,
                    null);
        }
    }


    /**
     * Uses the thread-pool executor rather than AsyncTask's default serial executor, so the task
     * is not queued behind other AsyncTasks.
     */
    @SuppressLint("NewApi")
    private void startWorker() {
        this.mw = new WorkerTask(mMainActivity);
        this.mw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onDataUpdated() {
        // do nothing
    }


    /**
     * Runs workOnStartSession while a progress dialog is shown, then navigates on the UI thread
     * according to the result code; as the dialog's cancel listener it can also abort startup.
     */
    private class WorkerTask extends AsyncTask<Void, Void, Integer>
            implements WaitingDialogFragment.WaitingDialogOnCancelListener {
        /**
         * Activity used for the progress dialog and for navigation; it is set to null after
         * completion or cancellation, which is why later uses check it.
         */
        private MainActivity mCaller;

        public WorkerTask(MainActivity caller) {
            this.mCaller = caller;
        }

        @Override
        protected void onPreExecute() {
            if (this.mCaller != null) {
                this.mCaller.showProgressDialog(this);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Integer result = workOnStartSession();
            // Clears the fragment's reference as soon as the work ends, so onSaveInstanceState no
            // longer cancels a finished task.
            SplashFragment.this.mw = null;
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // set done flag
            done = true;
            switch (result) {
                case CONNECTION_ERROR:
                    Logger.log(TAG, "WorkerTask DONE_SHOW_START_PAGE");
                    if (mCaller != null) {
                        mCaller.getNavigationManager().openStartPageOffline();
                    }
                    break;
                case DONE_SHOW_NOT_SUPPORTED:
                    Logger.log(TAG, "WorkerTask DONE_SHOW_NOT_SUPPORTED");
                    showVersionNotSupportedDialog(mIsVersionSupportedResponseItem);
                    break;
                case DONE_SHOW_LOGIN:
                    Logger.log(TAG, "WorkerTask DONE_SHOW_LOGIN");
                    if (!SplashFragment.this.mIsDialogDisplayed && mCaller != null) {
                        mCaller.getNavigationManager().openLoginDialog();
                    }
                    break;
                case DONE_SHOW_PROFILES:
                    Logger.log(TAG, "WorkerTask DONE_SHOW_PROFILES");
                    // clear any persisted sub user profile data in case there's saved user profile data, so we don't directly try to login as subprofile
                    // directly go to profile selection for selecting again
                    PersistentDataController.savePersistentObject(mMainActivity,
                            com.siemens.playoutsdk.SrtlInterface.PersistentDataControllerIds.PERSISTENT_LOGIN_SUB_DATA, null);

                    // If loading the profiles fails, mProfilesLoadCallBack redirects the user to
                    // the login dialog.
                    mMainActivity.getNavigationManager().openProfileSelectionDialog(mProfilesLoadCallBack);

                    // get Files in downloading queue
                    SrtlVideoDownloadManager.getInstance(mMainActivity).startDownloadingQueue();
                    break;
                // Session as a subprofile: opens the home page, runs the default session setup,
                // resumes queued downloads and switches reporting online.
                case DONE_SHOW_HOME:
                    Logger.log(TAG, "WorkerTask DONE_SHOW_HOME");
                    if (mCaller != null) {
                        mCaller.getNavigationManager().openHomePage();
                    }
                    mMainActivity.onSessionEstablishedDefault();
                    // get Files in downloading queue

                    SrtlVideoDownloadManager.getInstance(mMainActivity).startDownloadingQueue();
                    mMainActivity.getReportingManager().goOnline();
                    break;
                // Reached when the login was refused; opens the home page with the default session
                // setup but, unlike DONE_SHOW_HOME, does not resume downloads or reporting.
                case DONE_SHOW_START_PAGE:
                    Logger.log(TAG, "WorkerTask DONE_SHOW_START_PAGE");
                    if (mCaller != null) {
                        mCaller.getNavigationManager().openHomePage();
                    }
                    mMainActivity.onSessionEstablishedDefault();
                    break;
            }
            // hide the dialog
            if (mCaller != null) {
                // Hides the dialog registered in onPreExecute, then drops both references so the
                // finished task keeps no activity.
                mCaller.hideProgressDialog(this);
            }
            SplashFragment.this.mw = null;

            this.mCaller = null;
        }


        /**
         * Called when the user cancels the progress dialog: stops the task, clears the fragment's
         * reference and finishes the activity.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            this.cancel(true);
            SplashFragment.this.mw = null;
            if (mCaller != null) {
                this.mCaller.finish();
            }
            this.mCaller = null;
        }

        @Override
        public void setOnBackPressedCustomHandling() {

        }
    }

    /**
     * Handles the connection-lost prompt opened in onResume: the positive button turns on offline
     * mode and restarts the activity in it, and the negative button finishes the activity.
     */
    private class CloseDialogListener implements SimpleDialogFragment.SimpleDialogListener, Serializable {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            Logger.d(this.toString(), "on Dialog POSITIVE click.., " + dialog);
            dialog.dismiss();
            mMainActivity.setOfflineMode(true);
            mMainActivity.getNavigationManager().openOfflineModeAndRestartActivity();

        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            Logger.d(TAG, "on Dialog POSITIVE click.., " + dialog);
            mMainActivity.finish();
        }

    }

    /**
     * Builds the bundle for a simple dialog with the login title, an OK button and a dismiss
     * action that opens login. The message is the response's displayOnUI parameter, or the raw
     * code when that parameter is missing or empty, so err_73 would be shown as its code text.
     */
    protected void displayErrorMessage(ResponseItem respItem, String respCode) {
        Bundle args = new Bundle();
        args.putInt("lar", R.layout.simple_dialog);
        args.putInt("ici", R.drawable.ico_new);
        args.putString("het", this.getResources().getString(R.string.login_title));
        // set text of positive button to "OK"
        args.putString("pbt", this.getResources().getString(R.string.dialog_ok));

        // display responsitem or just the code
        String message = respItem.getParamValue("displayOnUI");
        if (message == null || message.equals("")) {
            message = respCode;
        }

        args.putString("met", message);

        args.putSerializable("lba", NotificationManager.ButtonAction.DISMISS);
        args.putSerializable("rba", NotificationManager.ButtonAction.DISMISS);
        args.putSerializable("dia", NotificationManager.DismissAction.OPEN_LOGIN);

        NotificationManager.openSimpleDialog(args);
    }
}
