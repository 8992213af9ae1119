package de.welribex.vod.activity.topbar;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.siemens.components.tools.general.Logger;
import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.SrtlInterface;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.general.PlayoutSdkWrapper;

/**
 * This class manages the notification bar. The notification bar shows which special view/fragment you are currently watching.
 */
public class NotifbarHelper {

    /**
     * This tag value is shared with another class, so log lines from here appear under that name.
     */
    public static final String TAG = "AbstractTopbarHelper";

    private INotifyBar listener;

    protected MainActivity mMainActivity;

    public interface INotifyBar {
        void notifyBarHidden();
    }

    public NotifbarHelper(MainActivity mainActivity) {
        // The listener is still null during construction, so this first initHidden never notifies
        // it.
        Logger.e(TAG, "constructor");
        mMainActivity = mainActivity;
        initHidden();
    }

    public void setListener(INotifyBar l) {
        listener = l;
    }

    public void removeListener() {
        listener = null;
    }

    /**
     * hide the notification bar
     */
    public void initHidden() {

        // Every method here does nothing when the activity layout has no notif_bar view.
        if (mMainActivity.findViewById(R.id.notif_bar) != null) {
            mMainActivity.findViewById(R.id.notif_bar).setVisibility(View.GONE);

            // notify the listener
            if (listener != null)
                listener.notifyBarHidden();
        }
    }

    /**
     * activates the notification bar and sets the watchlist text
     * also sets the listeners (clear= cancel notif bar and go home, cancel = hide notif bar only)
     */
    public void initWatchlist() {

        if (mMainActivity.findViewById(R.id.notif_bar) != null) {
            mMainActivity.findViewById(R.id.notif_bar).setVisibility(View.VISIBLE);
            ((TextView) mMainActivity.findViewById(R.id.notif_bar_message_text)).setText(mMainActivity.getString(R.string.notfbar_text_watchlist));

            setCancel();
            // Tapping the message text hides the bar and clears the history back to the last
            // special home page.
            setClearListener(mMainActivity.findViewById(R.id.notif_bar_message_text));
        }
    }

    /**
     * activates the notification bar and sets the blacklist text
     * also sets the listeners (clear= cancel notif bar and go home, cancel = hide notif bar only)
     */
    public void initBlacklist() {

        if (mMainActivity.findViewById(R.id.notif_bar) != null) {
            mMainActivity.findViewById(R.id.notif_bar).setVisibility(View.VISIBLE);
            ((TextView) mMainActivity.findViewById(R.id.notif_bar_message_text)).setText(mMainActivity.getString(R.string.notfbar_text_blacklist));
            setCancel();
            setClearListener(mMainActivity.findViewById(R.id.notif_bar_message_text));
        }
    }

    /**
     * activates the notification bar and sets the preview/"other view" text
     * also sets the special listeners (clear= re-login of the parent profile, cancel = hide notif bar only)
     */
    public void initChildPreview() {

        if (mMainActivity.findViewById(R.id.notif_bar) != null) {
            mMainActivity.findViewById(R.id.notif_bar).setVisibility(View.VISIBLE);
            ((TextView) mMainActivity.findViewById(R.id.notif_bar_message_text)).setText(mMainActivity.getString(R.string.notfbar_text_child_preview));
            setCancel();
            setClearAndRelogListener(mMainActivity.findViewById(R.id.notif_bar_message_text));
        }
    }

    /**
     * activates the notification bar and sets the downloads text
     * also sets the listeners (clear= cancel notif bar and go home, cancel = hide notif bar only)
     */
    public void initDownloads() {

        if (mMainActivity.findViewById(R.id.notif_bar) != null) {
            mMainActivity.findViewById(R.id.notif_bar).setVisibility(View.VISIBLE);
            ((TextView) mMainActivity.findViewById(R.id.notif_bar_message_text)).setText(mMainActivity.getString(R.string.notfbar_text_downloads));
            setCancel();
            setClearListener(mMainActivity.findViewById(R.id.notif_bar_message_text));
        }
    }

    /**
     * activates the notification bar and sets the favorites text
     * also sets the listeners (clear= cancel notif bar and go home, cancel = hide notif bar only)
     */
    public void initFavorites() {

        if (mMainActivity.findViewById(R.id.notif_bar) != null) {
            mMainActivity.findViewById(R.id.notif_bar).setVisibility(View.VISIBLE);
            ((TextView) mMainActivity.findViewById(R.id.notif_bar_message_text)).setText(mMainActivity.getString(R.string.notfbar_text_favorites));
            setCancel();
            setClearListener(mMainActivity.findViewById(R.id.notif_bar_message_text));
        }
    }

    /**
     * sets the cancel listener, can be triggered by press on the cancel text
     */
    protected void setCancel() {

        // This assumes notif_bar_cancel_text exists whenever notif_bar does; otherwise it throws.
        mMainActivity.findViewById(R.id.notif_bar_cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initHidden();
            }
        });
    }

    /**
     * sets the clear listener, can be triggered by press on the notification bar text
     * @param v the clickable view
     */
    protected void setClearListener(View v) {

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initHidden();
                mMainActivity.getNavigationManager().clearHistoryToLastSpecialHomePage();
            }
        });
    }

    /**
     * sets the clear listener, can be triggered by press on the notification bar text
     * also there will be a login attempt for parent profile --> go back to last profile
     * @param v the clickable view
     */
    protected void setClearAndRelogListener(View v) {

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a parent profile present, the stored PIN is used to log the parent back in
                // on a background thread pool. The bar is not hidden here, so hiding it is left to
                // that login flow.
                if (PlayoutSdk.getSrtlInterface().getSelectedProfileParent() != null) {
                    String pin = (String) PersistentDataController.returnPersistentObject(mMainActivity, SrtlInterface.PersistentDataControllerIds.PERSISTENT_USER_PIN);
                    PlayoutSdkWrapper.ReLoginWorkerTask reloginUser = new PlayoutSdkWrapper.ReLoginWorkerTask(mMainActivity, PlayoutSdk.getSrtlInterface().getParentProfileSuid(), pin, false);
                    reloginUser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Without a parent profile, tapping only hides the bar.
                    initHidden();
                }
            }
        });
    }
}
