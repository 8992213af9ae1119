/*
 * Shows a short notice that watch time or a time range is about to end, and closes itself after a
 * countdown. onCreateView builds a timer of 4000 ms with 1000 ms ticks. onStart starts the timer
 * and onStop cancels it, so it counts only while the notice is visible, and onFinish dismisses the
 * dialog. The restriction flag only chooses the title.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.siemens.components.tools.general.Logger;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;

@SuppressLint("ValidFragment")
public class WatchTimeIsUpIn5MinutesDialog extends NewBaseDialogFragment {
    public static final String TAG = "WatchTimeIsUpIn5MinutesDialog";

    private CountDownTimer mTimer;
    /**
     * 2000 * 2 gives 4000 ms in total. With the 1000 ms interval that means about four ticks,
     * which are ignored.
     */
    private long mMilisecondsInFuture = 2000 * 2;
    private long mCountDownInterval = 1000;
    private MainActivity mActivity = getMainActivity();
    private boolean mIsTimeRangeRestriction;

    public WatchTimeIsUpIn5MinutesDialog() {
    }

    /**
     * The flag is not saved to the instance state, so a dialog recreated through the empty
     * constructor shows the duration title.
     */
    public WatchTimeIsUpIn5MinutesDialog(boolean isTimeRangeRestriction) {
        mIsTimeRangeRestriction = isTimeRangeRestriction;
    }

    public static WatchTimeIsUpIn5MinutesDialog newInstance(boolean isTimeRangeRestriction) {
        return new WatchTimeIsUpIn5MinutesDialog(isTimeRangeRestriction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");

        mView = inflater.inflate(R.layout.dialog_watch_time_is_up_in_5_minutes, container, false);

        // closes the dialog automatically once the countdown has run out
        mTimer = new CountDownTimer(mMilisecondsInFuture, mCountDownInterval) {
            // Ticks are ignored; only the end of the countdown matters.
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                dismiss();
            }
        };

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        // mTimer is created in onCreateView, which the fragment lifecycle runs before onStart.
        super.onStart();
        // The countdown runs while the notice is shown: it starts again when the app returns.
        mTimer.start();
    }

    @Override
    public void onStop() {
        // A dismiss from the background would come after the state was saved.
        mTimer.cancel();
        super.onStop();
    }

    private String returnDialogTitleTimeRangeRestriction() {
        return getResources().getString(R.string.watch_time_range_is_up_in_5_minutes_title);
    }

    private String returnDialogTitleWatchTimeDuratioRestriction() {
        return getResources().getString(R.string.watch_time_is_up_in_5_minutes_title);
    }

    public void onDestroy() {
        Log.d(TAG, " onDestroy..**");
        super.onDestroy();
    }

    @Override
    protected String getTitle() {

         // True gives the time-range title; false gives the watch-duration title.
         return mIsTimeRangeRestriction ? returnDialogTitleTimeRangeRestriction() : returnDialogTitleWatchTimeDuratioRestriction();
    }

    @Override
    protected int getIcon() {
        return R.drawable.ico_clock;
    }

    @Override
    public void onDataUpdated() {

    }

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    protected boolean shouldFinishActivityFromSplash() {
        return false;
    }


    /**
     * Reports false without dismissing; the countdown does the closing.
     */
    @Override
    protected boolean handleDialogClose() {
        return false;
    }
}
