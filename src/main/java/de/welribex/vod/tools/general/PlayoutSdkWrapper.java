/*
 * Wraps the SDK interface returned by PlayoutSdk.getSrtlInterface() for login, session restore,
 * device registration, relogin and heartbeat. Stored LoginData (user name, encrypted one-time
 * token and social network type) is read through PersistentDataController. startSession uses it to
 * choose a login variant. The synchronous login posts its UI work through runOnUiThread, so it can
 * be called from a worker thread. Background work runs as ProgressDialogAsyncTask subclasses on
 * the thread pool executor; they show the caller's progress dialog and act on response codes in
 * onPostExecute before the base class hides the dialog.
 */
package de.welribex.vod.tools.general;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.SrtlInterface;
import com.siemens.playoutsdk.datamodel.LoginData;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.general.AesSecurity;
import com.siemens.playoutsdk.managers.URLCreator;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.topbar.TopbarHelper;
import de.welribex.vod.tools.managers.NotificationManager;

import java.util.ArrayList;

public class PlayoutSdkWrapper {

	public interface AddDeviceListener {
		void callback(boolean success, String errorstring);
	}

	/**
	 * Runs on THREAD_POOL_EXECUTOR rather than the serial default, and the listener is invoked
	 * from onPostExecute on the UI thread.
	 */
	public static void addDevice(final MainActivity context, final AddDeviceListener callback) {
		AddDeviceWorkerTask task = new AddDeviceWorkerTask(context, callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Takes the user name from the SDK's U_ID parameter and passes no password. The empty social
	 * network type sends the call down the plain loginV4 branch.
	 */
	public static ParserResponse login(final MainActivity context, String one_time_token, boolean redirect) {
		String username = PlayoutSdk.getSrtlInterface().getParam(URLCreator.U_ID);
		return login(context, username, null, one_time_token, redirect, "");
	}

	public static ParserResponse login(final MainActivity context, String one_time_token, boolean redirect,
			String snt) {
		String username = PlayoutSdk.getSrtlInterface().getParam(URLCreator.U_ID);
		return login(context, username, null, one_time_token, redirect, snt);
	}

	/**
	 * Calls loginV4 with the current LANG parameter. If loginV4 throws a CommonError, res stays
	 * null and null is returned after ErrMessageHandler has shown the error.
	 */
	public static ParserResponse login(final MainActivity context, String username, String userPassword,
			String one_time_token, boolean redirect, String snt) {
		ParserResponse res = null;
		try {
			// Both null and empty snt select the overload without the social network argument.
			if (snt != null && !snt.isEmpty()) {
				res = PlayoutSdk.getSrtlInterface().loginV4(
						context,
						username,
						userPassword,
						one_time_token,
						PlayoutSdk.getSrtlInterface().getParam(URLCreator.LANG),
						true,
						redirect,
						snt
				);
			} else {
				res = PlayoutSdk.getSrtlInterface().loginV4(
						context,
						username,
						userPassword,
						one_time_token,
						PlayoutSdk.getSrtlInterface().getParam(URLCreator.LANG),
						true,
						redirect
				);
			}

			ArrayList<ResponseItem> resps = res.getResponses();
			if (resps != null && resps.size() > 0) {
				for (int i = 0; i < resps.size(); i++) {
					ResponseItem r = resps.get(i);
					// Every "notf_2" item posts its own refresh, so two such items refresh twice.
					if (r.getCode().equals("notf_2") && context != null) {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								context.invokeRefresh();
							}
						});
						// Runs on the calling thread right away, not inside the posted Runnable.
						WelribexApplication.setLastFragmentInvalidate(WelribexApplication.getCurrentFragmentIdCounter());
					}
				}
			}
		} catch (CommonError e) {
			ErrMessageHandler.handleCommonError(context, e, context.getResources());
		}
		return res;
	}

	public static void setupAutologin(final MainActivity context, String suid, String one_time_token) {
		SrtlInterface si = PlayoutSdk.getSrtlInterface();

		// The one-time token is stored only in encrypted form, so getOneTimeToken must decrypt it
		// through AesSecurity with the same interface.
		si.storePersistentSession(context, new LoginData(suid, AesSecurity.encryptFromUid(si, one_time_token)));
	}

	/**
	 * might be null
	 */
	public static String getOneTimeToken(final MainActivity context) {
		LoginData user_data = (LoginData) PersistentDataController.returnPersistentObject(context,
				SrtlInterface.PersistentDataControllerIds.PERSISTENT_LOGIN_DATA);
		String one_time_token_clear = null;
		if (user_data != null) {
			// Side effect: restores the saved user name into U_ID, which the short login overloads
			// read.
			PlayoutSdk.getSrtlInterface().putParam(URLCreator.U_ID, user_data.getUserName());
			one_time_token_clear = AesSecurity.decryptFromUid(PlayoutSdk.getSrtlInterface(), user_data.getPwHash());
		}
		return one_time_token_clear;
	}

	public static String getSavedUserName(final MainActivity context) {
		LoginData user_data = (LoginData) PersistentDataController.returnPersistentObject(context,
				SrtlInterface.PersistentDataControllerIds.PERSISTENT_LOGIN_DATA);
		String userName = null;
		if (user_data != null) {
			userName = user_data.getUserName();
		}
		return userName;
	}

	public static String getSocialNetworkType(final MainActivity context) {
		LoginData user_data = (LoginData) PersistentDataController.returnPersistentObject(context,
				SrtlInterface.PersistentDataControllerIds.PERSISTENT_LOGIN_DATA);
		String sn = null;
		if (user_data != null) {
			sn = user_data.getSocialNetworkType();
		}
		return sn;
	}

	public static ParserResponse startSession(final MainActivity context) throws NetworkError, InternThrowError {
		// getOneTimeToken runs first and also sets U_ID from the saved data.
		String one_time_token = PlayoutSdkWrapper.getOneTimeToken(context);
		String snt = PlayoutSdkWrapper.getSocialNetworkType(context);
		ParserResponse response = null;
		// Without a stored token, a fresh ParserResponse is returned and its response list is left
		// unset.
		if (one_time_token != null) {
			String lastUser = PlayoutSdkWrapper.getSavedUserName(context);
			PlayoutSdk.getSrtlInterface().putParam(URLCreator.U_ID, lastUser);
			// relogin to session
			if (snt != null && !snt.isEmpty()) {
				response = login(context, one_time_token, true, snt);
			} else {
				response = login(context, one_time_token, true);
			}
			// login returns null after a CommonError it has already shown. The result is
			// normalized to an empty response with an empty list, so callers can iterate it. For
			// example, a network failure shows the offline dialog and the caller gets zero items.
			if (response == null) {
				response = new ParserResponse();
			}
			if (response.getResponses() == null) {
				response.setResponses(new ArrayList<ResponseItem>());
			}
		} else {
			response = new ParserResponse();
		}
		return response;
	}

	public static void heartbeat(final MainActivity context) {
		// Only session type 2 triggers a heartbeat; any other value does nothing.
		if (PlayoutSdk.getSrtlInterface().getSessionType() == 2) {
			HeartbeatWorkerTask task = new HeartbeatWorkerTask(context);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Relogs the given suid with a PIN in the background and, on success, applies profile resets
	 * for specific response codes.
	 */
	public static class ReLoginWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean> implements
			DialogInterface.OnCancelListener {
		private ParserResponse mResponse;
		private boolean mSkipCheckPin;
		private String mPin, mSuid;

		public ReLoginWorkerTask(MainActivity mainActivity, String suid, String pin, boolean skipCheckPin) {
			super(mainActivity);
			mSuid = suid;
			mPin = pin;
			mSkipCheckPin = skipCheckPin;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Logger.log("PlayoutSdkWrapper.doInBackground", "relogin suid = " + mSuid);
			try {
				// The last flag tells the SDK whether to skip the PIN check.
				mResponse = PlayoutSdk.getSrtlInterface().relogin(mCaller, mSuid, mPin, true, mSkipCheckPin);
			} catch (CommonError e) {
				// A false result means the error is already being shown, so onPostExecute skips
				// response handling.
				ErrMessageHandler.handleCommonError(mCaller, e, mCaller.getResources());
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Logger.log("PlayoutSdkWrapper.onPostExecute", "" + result);
			if (result) {
				handleResponses(mResponse.getResponses());
			}
			// The super call must stay last: it hides the progress dialog and then clears mCaller,
			// which handleResponses uses.
			super.onPostExecute(result);
		}

		private void handleResponses(ArrayList<ResponseItem> mResponses) {
			for (ResponseItem respItem : mResponses) {
				String respCode = respItem.getCode();
				Logger.log("PlayoutSdkWrapper.handleResponses", respCode);
				// For "notf_2" or "notf_5" the selection falls back to the parent profile and its
				// user group. Navigation history is cleared back to the last special home page and
				// a new TopbarHelper is created.
				if (respCode.equals("notf_2") || respCode.equals("notf_5")) {
					mCaller.getNotifbar().initHidden();
					PlayoutSdk.getSrtlInterface().setSelectedProfile(
							PlayoutSdk.getSrtlInterface().getSelectedProfileParent());
					PlayoutSdk.getSrtlInterface().putParam(URLCreator.USER_GROUP,
							PlayoutSdk.getSrtlInterface().getParentProfileUserGroup());
					mCaller.getNavigationManager().clearHistoryToLastSpecialHomePage();
					if (mCaller != null) {
						new TopbarHelper(mCaller);
					}
				}
			}
		}
	}

	public static class HeartbeatWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean> implements
			DialogInterface.OnCancelListener {

		public HeartbeatWorkerTask(MainActivity mainActivity) {
			super(mainActivity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Errors are swallowed: no dialog appears and the task just reports false.
				PlayoutSdk.getSrtlInterface().heartbeat(mCaller);
			} catch (CommonError e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Logger.log("PlayoutSdkWrapper.onPostExecute", "" + result);
			if (result) {
			}
			// The base class hides the progress dialog and releases the activity.
			super.onPostExecute(result);
		}
	}

	/**
	 * Registers this device in the background and reports the result to the
	 * callback.
	 */
	private static class AddDeviceWorkerTask extends ProgressDialogAsyncTask<Void, Void, Boolean> {
		private ParserResponse parser_response;
		private AddDeviceListener mCallback;

		public AddDeviceWorkerTask(MainActivity caller, AddDeviceListener callback) {
			super(caller);
			this.mCallback = callback;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				this.parser_response = PlayoutSdk.getSrtlInterface().addDevice(this.mCaller);
			} catch (CommonError e) {
				ErrMessageHandler.handleCommonError(this.mCaller, e, this.mCaller.getResources());
				return false;
			}
			// Success requires both a completed call and non-null response data.
			return this.parser_response.getData() == null ? false : true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// All items are walked. Each "notf_32" reports success and each "err_" item reports
			// failure, while other codes are ignored, so the callback can fire several times or
			// not at all. For example, [notf_32, err_5] gives callback(true, null) followed by
			// callback(false, null).
			if (result) {
				ArrayList<ResponseItem> mResp = this.parser_response.getResponses();
				if (mResp != null && mResp.size() > 0) {
					for (int i = 0; i < mResp.size(); i++) {
						ResponseItem respItem = mResp.get(i);
						if (respItem.getCode().equals("notf_32")) {
							if (mCallback != null) {
								mCallback.callback(true, null);
							}
						} else if (respItem.getCode().startsWith("err_")) {
							// This is a prefix match, so any code starting with "err_12" lands
							// here. Only the popup id "mp_verifyParentCont" passes that popup's
							// text to the callback; any other popup id opens a dialog and reports
							// failure with a null message.
							if (respItem.getCode().startsWith("err_12")) {
								if (respItem.getPopUpId().equals("mp_verifyParentCont")) {
									if (mCallback != null) {
										mCallback.callback(false, respItem.getTextFromID("mp_verifyParentCont/text_04"));
									}
								} else {
									NotificationManager.openSimpleDialogOK2Action(mCaller
											.getString(R.string._E049_MBOX_TITL), mCaller
											.getString(R.string._E049_MBOX_MSG),
											R.drawable.ico_new, mCaller
													.getString(R.string._E049_MBOX_BTN1),
											NotificationManager.ButtonAction.DISMISS);
									if (mCallback != null) {
										mCallback.callback(false, null);
									}
								}
							} else {
								if (mCallback != null) {
									mCallback.callback(false, null);
								}
							}
						}
					}
				}
			} else if (mCallback != null) {
				mCallback.callback(false, null);
			}

			// Kept last because the base class clears mCaller, which the branches above use.
			super.onPostExecute(result);
		}
	}
}
