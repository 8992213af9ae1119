/*
 * Turns CommonError objects into user-facing dialogs through NotificationManager. Each handler
 * prints the stack trace first. Only when NotificationManager reports a current activity does it
 * post dialog creation to the main activity's UI thread. There, a NetworkError gets the two-button
 * offline dialog and any other error gets a single "ok" dialog built from the error's own title
 * and text resources.
 */
package de.welribex.vod.tools.general;

import android.app.Activity;
import android.content.res.Resources;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.NetworkError;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.managers.NotificationManager;

public class ErrMessageHandler {

	/**
	 * Only a MainActivity is forwarded; for any other activity type the error is neither printed
	 * nor shown.
	 */
	public static void handleCommonError(Activity activity, final CommonError err, final Resources r) {
		if (activity instanceof MainActivity) {
			handleCommonError((MainActivity) activity, err, r);
		}
	}

	public static void handleCommonError(final MainActivity mainActivity, final CommonError err, final Resources r) {
		err.printStackTrace();

		// With no current activity the error is only printed, and nothing is queued to show later.
		if (NotificationManager.getCurrentActivity() != null) {
			// Posting to the UI thread lets background code such as AsyncTask.doInBackground in
			// the shown tasks call this directly.
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (err instanceof NetworkError) {
						showNetworkMessage(mainActivity);
					} else {
						NotificationManager.openNotificationDialog(err.getTitle(r), err.getText(r), "ok", "",
								new NotificationManager.DefaultDialogClickListener());
					}
				}
			});
		}
	}

	public static void handleCommonErrorWithActivityClose(final MainActivity mainActivity, final CommonError err,
			final Resources r) {
		err.printStackTrace();

		// Same printing, guard and dialog choice as handleCommonError.
		if (NotificationManager.getCurrentActivity() != null) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (err instanceof NetworkError) {
						showNetworkMessage(mainActivity);
					} else {
						NotificationManager.openNotificationDialog(err.getTitle(r), err.getText(r), "ok", "",
								new NotificationManager.DefaultDialogClickListener());
					}
				}
			});
		}
	}

	/**
	 * Network-loss dialog with positive and negative buttons, handled by the default
	 * OfflineDialogClickListener.
	 */
	public static void showNetworkMessage(MainActivity mainActivity) {
		Resources r = mainActivity.getResources();
		NotificationManager.openNotificationDialog(r.getString(R.string.network_lost_parent_title_popup),
				r.getString(R.string.network_lost_parent_popup_message),
				r.getString(R.string.network_lost_parent_popup_positive_button),
				r.getString(R.string.network_lost_parent_popup_negative_button),
				new NotificationManager.OfflineDialogClickListener());
	}

	/**
	 * Login variant of the network dialog, using OfflineDialogClickListener constructed with
	 * false.
	 */
	public static void showNetworkMessageOK(MainActivity mainActivity) {
		Resources r = mainActivity.getResources();
		NotificationManager.openNotificationDialog(r.getString(R.string.network_lost_login_title),
				r.getString(R.string.network_lost_login_text), r.getString(R.string.network_lost_login_ok),
				r.getString(R.string.network_lost_parent_popup_negative_button),
				new NotificationManager.OfflineDialogClickListener(false));
	}
}
