/*
 * Requests a PIN or password resend for a phone number in the background and routes the outcome
 * through a Callback. doInBackground calls resendPw or resendPin depending on the flag and keeps
 * any thrown CommonError. onPostExecute then hands the Callback either that error or the first
 * decisive response item. Without a supplied callback, LoggedInCallback shows dialogs and opens
 * the thank-you dialog through the caller activity. The static helpers build bundle-configured
 * simple dialogs for two specific error codes.
 */
package de.welribex.vod.tools.general;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ResponseItem;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.dialogs.SimpleDialogFragment;
import de.welribex.vod.tools.managers.NotificationManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Requests a new PIN or password in the background and reports the result
 * to the callback.
 */
public class ResendPinTask extends AsyncTask<Void, Void, Boolean> {

	public static interface PinResendTimerListener {
		public void onFinished();
	}

	private MainActivity mCaller;
	private String mMSISDN;
	private Callback mCallback;
	private ArrayList<ResponseItem> mResp;
	private CommonError mError;
	boolean mIsPasswordForgot;
	static WeakReference<View> sViewInstance;

	private static boolean isResendPinTimerOn = false;

	@SuppressLint("NewApi")
	public static void startResetPWWorker(MainActivity caller, String MSISDN, Callback callback,
			boolean isPasswordForgot) {
		// A new task is built per request because an AsyncTask instance can execute only once.
		ResendPinTask worker = new ResendPinTask(caller, MSISDN, callback, isPasswordForgot);
		worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static boolean isResendPinTimerOn() {
		return isResendPinTimerOn;
	}

	private ResendPinTask(MainActivity caller, String MSISDN, Callback callback, boolean isPasswordForgot) {
		super();
		this.mCaller = caller;
		// Null becomes empty, then every plus sign is stripped. For example, "+49170" becomes
		// "49170".
		MSISDN = (MSISDN == null) ? "" : MSISDN;
		this.mMSISDN = MSISDN.replaceAll("[+]", "");
		// With a null callback, LoggedInCallback handles results with dialogs.
		this.mCallback = (callback == null) ? new LoggedInCallback() : callback;
		mIsPasswordForgot = isPasswordForgot;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean defaultResult = false;
		try {
			if (mIsPasswordForgot) {
				mResp = PlayoutSdk.getSrtlInterface().resendPw(mCaller, mMSISDN);
			} else {
				mResp = PlayoutSdk.getSrtlInterface().resendPin(mCaller, mMSISDN);
			}
		} catch (CommonError e) {
			mError = e;
			return false;
		}

		// True whenever the SDK returned a list, even an empty one; an empty list makes no
		// callback fire.
		return (mResp != null) ? true : defaultResult;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// A false result without a stored error, meaning a null list, notifies nobody.
		if (result) {
			handleResponses();
		} else if (mError != null) {
			mCallback.onError(mError);
		}
		super.onPostExecute(result);
	}

	private void handleResponses() {
		// The first "notf_4" or "err_"-prefixed item decides, and break ignores the rest. For
		// example, [other, err_91, notf_4] yields only onError for err_91.
		for (ResponseItem r : mResp) {
			if (r.getCode().equals("notf_4")) {
				mCallback.onSuccess();
				break;
			} else if (r.getCode().startsWith("err_")) {
				mCallback.onError(r);
				break;
			}
		}
	}

	public interface Callback {
		public void onSuccess();

		public void onError(CommonError e);

		public void onError(ResponseItem r);
	};

	/**
	 * Non-static inner class, so it reads the enclosing task's mCaller, mIsPasswordForgot and
	 * mMSISDN.
	 */
	class LoggedInCallback implements Callback {

		@Override
		public void onError(CommonError e) {
			// In the forgot-password flow a NetworkError opens this dialog, and the call below can
			// then open the offline dialog as well.
			if (mIsPasswordForgot && e instanceof NetworkError) {
				NotificationManager.openSimpleDialogOK2Action(mCaller.getResources().getString(
						R.string.missing_string_no_network_PIN_forgot_title), mCaller
						.getString(R.string.missing_string_no_network_PIN_forgot_text), R.drawable.ico_new,
						mCaller.getString(R.string.missing_string_no_network_PIN_forgot_btn),
						NotificationManager.ButtonAction.DISMISS);
			}

			ErrMessageHandler.handleCommonError(mCaller, e, mCaller.getResources());
		}

		@Override
		public void onSuccess() {
			mCaller.getNavigationManager().openThankYouDialog(mIsPasswordForgot, mMSISDN);
		}

		@Override
		public void onError(ResponseItem r) {
			// Only "err_91" and "err_3" show a dialog; other error codes produce no visible
			// reaction here.
			if (r.getCode().equals("err_91")) {
				showTooManyResetOperations(mCaller);
			} else if (r.getCode().equals("err_3")) {
				showUnknownUser(mCaller);
			}
		}
	};

	public static void showTooManyResetOperations(MainActivity mCaller) {
		Bundle b = new Bundle();
		b.putInt("lar", R.layout.simple_dialog);
		b.putInt("ici", R.drawable.ico_new);
		b.putString("het", mCaller.getResources().getString(R.string._E094_MBOX_TITL));
		b.putString("pbt",
				mCaller.getResources().getString(R.string._E094_MBOX_BTN1));
		b.putString("met", mCaller.getResources().getString(R.string._E094_MBOX_MSG));
		// The listener goes into the Bundle as a Serializable, which is why DialogOnClickListener
		// implements Serializable.
		b.putSerializable("cll", new DialogOnClickListener());

		// Same dialog construction as showUnknownUser, differing only in its string resources.
		NotificationManager.openSimpleDialog(b, false);
	}

	public static void showUnknownUser(MainActivity mCaller) {
		Bundle b = new Bundle();
		b.putInt("lar", R.layout.simple_dialog);
		b.putInt("ici", R.drawable.ico_new);
		b.putString("het", mCaller.getResources().getString(R.string._E095_MBOX_TITL));
		b.putString("pbt",
				mCaller.getResources().getString(R.string._E095_MBOX_BTN1));
		b.putString("met", mCaller.getResources().getString(R.string._E095_MBOX_MSG));
		b.putSerializable("cll", new DialogOnClickListener());

		NotificationManager.openSimpleDialog(b, false);
	}

	/**
	 * Both buttons only dismiss the dialog, and the listener keeps no state.
	 */
	static class DialogOnClickListener implements SimpleDialogFragment.SimpleDialogListener, Serializable {
		private static final long serialVersionUID = 1399875295313084293L;

		@Override
		public void onDialogPositiveClick(DialogFragment dialog) {
			dialog.dismiss();
		}

		@Override
		public void onDialogNegativeClick(DialogFragment dialog) {
			dialog.dismiss();
		}
	}
}
