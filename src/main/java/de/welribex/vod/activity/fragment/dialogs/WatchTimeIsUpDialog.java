/*
 * Pauses a player and shows a notice that watch time is over. One of four messages is chosen by
 * two flags: a time-range limit or a duration limit, and whether the check ran before playback or
 * during it. Each onStart pauses the player again, and onDestroy drops the reference to it. No own
 * close handling is done.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.siemens.components.tools.general.Logger;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.player.NativePlayerExtendedSRTL;

@SuppressLint("ValidFragment")
public class WatchTimeIsUpDialog extends NewBaseDialogFragment {
    public static final String TAG = "WatchTimeIsUpDialog";

    private MainActivity mActivity = getMainActivity();
    /**
     * Set only through the constructor. After recreation through the empty constructor it stays
     * null, and onStart then only logs an error.
     */
    private NativePlayerExtendedSRTL mPlayer;
    private boolean mIsThisTablet;
    private boolean mIsTimeRangeRestriction;
    private boolean mCheckBeforeVideoStarts;

    public static WatchTimeIsUpDialog newInstance(NativePlayerExtendedSRTL nativePlayerExtendedSRTL, boolean thisIsTablet,  boolean isTimeRangeRestriction,boolean isOnCreate) {
        return new WatchTimeIsUpDialog(nativePlayerExtendedSRTL, thisIsTablet, isTimeRangeRestriction, isOnCreate);
    }

    public WatchTimeIsUpDialog() {
    }

    public WatchTimeIsUpDialog(NativePlayerExtendedSRTL nativePlayerExtendedSRTL, boolean thisIsTablet, boolean isTimeRangeRestriction, boolean checkBeforeVideoStarts) {
        mPlayer = nativePlayerExtendedSRTL;
        mIsThisTablet = thisIsTablet;
        mIsTimeRangeRestriction = isTimeRangeRestriction;
        mCheckBeforeVideoStarts = checkBeforeVideoStarts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");

        mView = inflater.inflate(R.layout.dialog_watch_time_is_up, container, false);

        // For example, isTimeRangeRestriction true and checkBeforeVideoStarts false shows
        // watch_time_range_is_up_during_watching_text.
        if (mIsTimeRangeRestriction){
            initDialogMesageTimeRangeRestriction();
        }else {
            initDialogMessageWatchTimeDuratioRestriction();
        }


        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initDialogMesageTimeRangeRestriction() {
        TextView dialogMsg = (TextView) mView.findViewById(R.id.watchTimeIsUpLabel);

        if (dialogMsg != null) {
            // True selects the message for a check before the video starts, false the one for a
            // limit reached while watching.
            if (mCheckBeforeVideoStarts){
                dialogMsg.setText(getResources().getString(R.string.watch_time_range_is_up_text));
            } else {
                dialogMsg.setText(getResources().getString(R.string.watch_time_range_is_up_during_watching_text));
            }
        }
    }

    private void initDialogMessageWatchTimeDuratioRestriction() {
        TextView dialogMsg = (TextView) mView.findViewById(R.id.watchTimeIsUpLabel);
        if (dialogMsg != null) {
            if (mCheckBeforeVideoStarts){
                dialogMsg.setText(getResources().getString(R.string.watch_time_is_up_text));
            } else {
                dialogMsg.setText(getResources().getString(R.string.watch_time_is_up_during_watching_text));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every show, including a return from the background, so playback is
        // paused again each time.
        if (mPlayer != null) {
            mPlayer.pause();
        } else {
            Logger.e(TAG, "onStart mPlayer is null!!!!");
        }
    }

    public void onDestroy() {
        Log.d(TAG, " onDestroy..**");
        if(mPlayer != null) {
            // Dropping the reference keeps the destroyed fragment from holding on to the player.
            mPlayer = null;
        }

        super.onDestroy();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.watch_time_is_up_title);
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
     * Does no work of its own here and reports false.
     */
    @Override
    protected boolean handleDialogClose() {
        return false;
    }
}
