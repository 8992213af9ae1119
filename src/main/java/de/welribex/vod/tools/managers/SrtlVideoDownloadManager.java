/*
 * Subclass of the download library's VideoDownloadManager that supplies the app-specific pieces:
 * the download folder, tile creation from asset details, the offline-mode flag, the asset-detail
 * loader, and user dialogs for storage and error cases. A single shared instance, kept in the
 * inherited instance field, is created lazily and passed through checkSetup on every getInstance
 * call. When connectivity returns, a one-shot listener restarts the download queue, and queue
 * changes also refresh the current activity's download counter.
 */
package de.welribex.vod.tools.managers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.dialogs.SimpleDialogFragment;
import de.welribex.vod.datamodel.TileSrtl;
import de.welribex.vod.tools.general.ConnectivityChangeReceiver;
import de.welribex.vod.tools.loaders.AssetDetailLoader;

import java.io.Serializable;

import siemens.wvlib.download.VideoDownloadManager;

/**
 * Connects the download library's VideoDownloadManager with the
 * application's dialogs, notifications and loaders.
 */
public class SrtlVideoDownloadManager extends VideoDownloadManager {

	private static final String TAG = SrtlVideoDownloadManager.class
			.getSimpleName();

	/**
	 * Returns null when context is null; otherwise creates the instance once and runs checkSetup
	 * with the given context on every call.
	 */
	public static SrtlVideoDownloadManager getInstance(Context context) {
		if (context == null) {
			Logger.d(TAG, "getInstance, provided Context is NULL!");
			return null;
		}

		if (instance == null) {
			instance = new SrtlVideoDownloadManager();
		}
		checkSetup(context);
		return (SrtlVideoDownloadManager) instance;
	}

	private SrtlVideoDownloadManager() {
		super();
	}

	// 
	// GETTER & SETTER
	// 
	@Override
	protected String getDownloadDirectory() {
		// Relative path handed to the base class.
		return "Movies/welribex";
	}

	@Override
	protected Tile getTile(GetAssetDetailsData gadd) {

		// Assets without a video item produce no tile.
		if (gadd.getVideoItem() == null) {
			return null;
		} else {
			return new TileSrtl(gadd, 0);
		}

	}

	/**
	 * Opens a dialog telling the user that the storage is locked; dismissing
	 * it finishes the current activity.
	 */
	@Override
	public void showStorageLocked() {
		// Shows nothing when no activity is current.
		MainActivity ma = NotificationManager.getCurrentActivity();
		if (ma != null) {
			Bundle b = new Bundle();
			b.putInt("lar", R.layout.simple_dialog);
			b.putInt("ici", R.drawable.ico_new);
			b.putString("het", ma.getResources().getString(
					R.string._E103_MBOX_TITL));
			b.putString("pbt", ma.getResources()
					.getString(R.string._E103_MBOX_BTN1));
			b.putString("met", ma.getResources().getString(
					R.string._E103_MBOX_MSG));
			// Both buttons only dismiss; the dismiss listener below then finishes the activity.
			b.putSerializable("lba",
					NotificationManager.ButtonAction.DISMISS);
			b.putSerializable("rba",
					NotificationManager.ButtonAction.DISMISS);
			b.putSerializable("kdl",
					new DialogOnDismissListener());

			NotificationManager.openSimpleDialog(b, false);
		}
	}

	// 
	// LOGIC
	// 
	@Override
	protected GetAssetDetailsData getAssetDetailsData(String showId,
			boolean isShow) {
		return AssetDetailLoader.getAssetDetailsData(showId, isShow);
	}

	@Override
	protected boolean isOfflineMode() {
		return MainActivity.isOfflineMode();
	}

	@Override
	protected void showNotificationErr24() {
		String title = mContext.getString(R.string._E107_MBOX_TITL);
		String message = mContext.getString(R.string._E107_MBOX_MSG);
		String leftButtonTitle = mContext.getString(R.string._E107_MBOX_BTN1);
		String rightButtonTitle = "";
		NotificationManager.ButtonAction buttonActionRight = NotificationManager.ButtonAction.DO_NOTHING;
		NotificationManager.ButtonAction buttonActionLeft = NotificationManager.ButtonAction.DISMISS;

		// The left button dismisses; the right one has an empty title and does nothing.
		NotificationManager.showStandardNotification(-1, title, message,
				rightButtonTitle, leftButtonTitle, buttonActionRight,
				buttonActionLeft);
	}

	@Override
	protected void showNotificationErr12() {
		Resources res = mContext.getResources();
		String title = res.getString(R.string._E049_MBOX_TITL);
		String message = res.getString(R.string._E049_MBOX_MSG);
		// Only the right button gets a title here.
		String rightButtonTitle = res.getString(R.string._E049_MBOX_BTN1);
		String leftButtonTitle = "";

		NotificationManager.ButtonAction leftButtonAction = NotificationManager.ButtonAction.DISMISS;
		NotificationManager.ButtonAction rightButtonAction = NotificationManager.ButtonAction.DO_NOTHING;
		NotificationManager.showStandardNotification(-1, title, message,
				rightButtonTitle, leftButtonTitle, leftButtonAction,
				rightButtonAction);
	}

	@Override
	protected void showNotificationNotf80() {
		String title = mContext.getString(R.string._E109_MBOX_TITL);
		String message = mContext.getString(R.string._E109_MBOX_MSG);
		String buttonTitle = mContext.getString(R.string._E109_MBOX_BTN1);
		int icoId = R.drawable.ico_new;
		NotificationManager.ButtonAction leftButtonAction = NotificationManager.ButtonAction.DISMISS;
		NotificationManager.openSimpleDialogOK2Action(title, message, icoId,
				buttonTitle, leftButtonAction);
	}

	@Override
	protected void showNotificationGeneral(ResponseItem r, Resources res) {
		// Uses the manager's own context resources to build the general notification.
		NotificationManager.showGeneralNotfication(r, mContext.getResources());
	}

	@Override
	protected void setConnectivityListener() {
		// Handler for when the network state has changed.
		ConnectivityChangeReceiver.OnConnectedListener ccl = new ConnectivityChangeReceiver.OnConnectedListener() {

			@Override
			public void onConnected() {
				startDownloadingQueue();
				// Remove the listener as soon as the connectivity is restored.
				ConnectivityChangeReceiver.getInstance(mContext)
						.removeListener(this);
			}
		};

		// Set the listener to the connectivity receiver.
		ConnectivityChangeReceiver.getInstance(mContext).addListener(ccl);
	}

	@Override
	protected void onDownloadQueueChanged(Tile t, boolean shouldRemove) {
		// Reads the queue size before the base class handles the change.
		if (NotificationManager.getCurrentActivity() != null
				&& mDownloadQueue != null)
			NotificationManager.getCurrentActivity().updateDownloadingCounter(
					mDownloadQueue.getSize());

		super.onDownloadQueueChanged(t, shouldRemove);
	}

	// 
	// Inner Classes
	// 

	/**
	 * OnDismissListener that finishes the dialog's activity when the dialog
	 * is dismissed.
	 */
	private static class DialogOnDismissListener implements
		SimpleDialogFragment.OnDismissListener, Serializable {

	private static final long serialVersionUID = 7825782182012799757L;

		@Override
		public void onDialogDismiss(DialogFragment dialog) {
			// Does nothing once the dialog has no activity, for example after it was detached.
			if (dialog != null && dialog.getActivity() != null)
				dialog.getActivity().finish(); // then close the activity
		}
	}
}
