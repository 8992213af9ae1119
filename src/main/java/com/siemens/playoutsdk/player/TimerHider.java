/*
 * Hides a view once after a delay. startPositionTimer schedules a task to run after mTime
 * milliseconds; on the UI thread, the task makes mView invisible unless hiding is disabled, calls
 * the optional callback, and cancels the timer. Calling start again cancels the pending Timer and
 * restarts the delay, and setScheduleTime only affects the next start. The first run cancels the
 * timer through the UI thread, which normally happens well before the 50-second repeat.
 */
package com.siemens.playoutsdk.player;

import android.app.Activity;
import android.view.View;

import com.siemens.components.tools.general.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHider {

    Activity mActivity;

    public TimerHider(Activity activity, View v, long time) {
        super();
        mActivity = activity;
        mView = v;
        mTime = time;
    }

    // the view to hide from ui
    View mView;

    // if set to true then the view will not get hide
    private boolean mDisableHiding = false;

    public static final long TIMER_VOLUME = 2 * 1000;
    public static final long TIMER_BRIGHTNESS = 2 * 1000;
    public static final long TIMER_CONTROLS = 4 * 1000;

    Timer positionTimer;

    long mTime;

    ITimerHider mCallback;

    public interface ITimerHider {
        void onHideView();
    }

    public void setCallback(ITimerHider cb) {
        mCallback = cb;
    }

    public void startPositionTimer() {
        Logger.log("TimerHider", " startTimerHider() ");
        if (positionTimer != null) {
            positionTimer.cancel();
        }

        positionTimer = new Timer();
        // For example, passing TIMER_CONTROLS to the constructor gives a 4000 ms delay before the
        // view is hidden.
        positionTimer.scheduleAtFixedRate(new PositionTask(), mTime, 50 * 1000);
    }

    public void stopPositionTimer() {
        Logger.log("TimerHider", " stopTimerHider() ");
        if (positionTimer != null) {
            positionTimer.cancel();
        }
    }

    public void setScheduleTime(long time) {
        mTime = time;
    }

    public void disableHiding(boolean disable) {
        mDisableHiding = disable;
    }

    class PositionTask extends TimerTask {

        @Override
        public void run() {

            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mView != null) {

                        // When hiding is disabled, the callback still fires and the timer still
                        // stops.
                        if (!mDisableHiding) {
                            mView.setVisibility(View.INVISIBLE);
                        }

                        if (mCallback != null) {
                            mCallback.onHideView();
                        }
                    }
                    // Cancelling from inside the task ends the repeat. A cancelled Timer cannot be
                    // scheduled again, which is why startPositionTimer creates a new one.
                    stopPositionTimer();
                }
            });
        }
    }

};
