/*
 * Builds and drives the on-screen player controls inside a given parent view and links their
 * widgets to the wrapped player object. A factory picks a concrete subclass by controls type.
 * preSetup must run first: it stores the activity, parent and player, inflates the subclass
 * layout, and then wires overlays, play/pause, the seek bar, the sound bar and the window-mode
 * button. Later calls from the player (show, hide, offsets, durations, volume, errors) then change
 * those same views through parentContainer. The shared state is the player reference, the cached
 * bars and time labels, a pinch-block flag, and an optional listener that is told when the
 * controls are shown or hidden.
 */
package de.welribex.vod.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.siemens.components.tools.general.DateUtil;
import com.siemens.components.tools.general.Logger;
import com.siemens.components.ui.widgets.BidirectionalProgressBar;
import com.siemens.playoutsdk.datamodel.IconItem;
import com.siemens.playoutsdk.datamodel.xml.AudioChapters;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.managers.WatchTimeManager;

import java.util.ArrayList;

import com.siemens.components.tools.datamodel.TimePointItem;

import siemens.wvlib.NativePlayerExtended;

public abstract class SRTLPlayerControlsAbstract implements NativePlayerExtendedSRTL.NativePlayerControlsInterfaceSRTL {

    protected static final String TAG = "SRTLPlayerControlsAbstract";
    protected Activity activity;
    protected NativePlayerExtendedSRTL mPlayerExt = null;
    protected ViewGroup parentContainer;
    /**
     * Set to true once a pinch is recognised and cleared on the next ACTION_DOWN, so the rest of a
     * pinch gesture never reaches the single-finger gesture scanner.
     */
    protected boolean mIsTouchBlocked = false;
    protected TextView mElapsedTime;
    protected TextView mRemainingTime;
    protected BidirectionalProgressBar mProgressBar;
    protected BidirectionalProgressBar mSoundProgressBar;
    /**
     * Holds the frame whose children preSetup clears and refills; setControlsOffsets changes its
     * margins.
     */
    private FrameLayout mControlsLayout;
    /**
     * Optional; may be null, so hideAllControls and showAllControls check it before calling
     * controlsShown.
     */
    private NativePlayerExtendedSRTL.NativePlayerControlsInterfaceSRTL.NotifyControlsShown mShowControlsNotifier;

    /**
     * Maps the numeric type to a concrete controls class: 1 and 7 give their own classes, and any
     * other value logs a message and falls back to the bookmark VOD controls, so the result is
     * never null. Only the audio variant gets the chapters and cover image.
     */
    public static NativePlayerExtendedSRTL.NativePlayerControlsInterfaceSRTL newVMXPlayerControls(int controlsType, String assetName, AudioChapters aChapters, IconItem coverImage) {
        NativePlayerExtendedSRTL.NativePlayerControlsInterfaceSRTL playerControlsView;
        switch (controlsType) {
            case 1: // VOD_BMARK
                playerControlsView = new SRTLPlayerControlsVodBmark(assetName);
                break;
            case 7: // Audio
                playerControlsView = new SRTLPlayerControlsAudio(assetName, aChapters, coverImage);
                break;
            default:
                Logger.log("ControlsType", "failed - default controls selected");
                playerControlsView = new SRTLPlayerControlsVodBmark(assetName);
                break;
        }
        return playerControlsView;
    }

    @Override
    public void preSetup(Activity activity, ViewGroup parentView, NativePlayerExtended mPlayerExt) {
        this.activity = activity;
        this.parentContainer = parentView;
        // Throws ClassCastException if the player passed in is not a NativePlayerExtendedSRTL;
        // every later member depends on this cast reference.
        this.mPlayerExt = ((NativePlayerExtendedSRTL) mPlayerExt);
        mControlsLayout = (FrameLayout) parentView.findViewById(R.id.player_controls_frame_layout);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Clears views left from earlier controls so that calling preSetup again does not stack
        // two layouts in the same frame.
        mControlsLayout.removeAllViews();

        Logger.log("ControlsType", "" + this.mPlayerExt.controlsType);

        // Runs the subclass hook before inflation, so it sees the player and views but not the new
        // controls layout.
        preSetupSeekable();

        // Inflates the layout id chosen by the subclass straight into the frame;
        // setupCustomControls must come after this because it looks up the inflated views by id.
        inflater.inflate(activity.getResources().getLayout(getLayoutInt()), mControlsLayout, true);
        setupCustomControls();
    }

    @Override
    public BidirectionalProgressBar getProgressBar() {
        return mProgressBar;
    }

    protected void setupCustomControls() {
        ((RelativeLayout) parentContainer.findViewById(R.id.error_layout)).setVisibility(View.INVISIBLE);

        // volume and brightness overlays
        ((TextView) parentContainer.findViewById(R.id.volume_text)).setText("" + mPlayerExt.volume_value);
        ((LinearLayout) parentContainer.findViewById(R.id.volume)).setVisibility(View.INVISIBLE);
        // The volume overlay bar gets the platform maximum for the music stream, so its scale
        // matches the device volume steps.
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        ((ProgressBar) parentContainer.findViewById(R.id.volume_progressbar)).setMax(maxVolume);

        ((TextView) parentContainer.findViewById(R.id.brightness_text)).setText(
                ""
                        + ((mPlayerExt.light_value - 10) * 10) / 9
        );
        ((LinearLayout) parentContainer.findViewById(R.id.brightness)).setVisibility(View.INVISIBLE);
        ((ProgressBar) parentContainer.findViewById(R.id.brightness_progressbar)).setMax(89);

        ((RelativeLayout) parentContainer.findViewById(R.id.slow_seek_layout)).setVisibility(View.INVISIBLE);

        // player controls
        setupPlayerControlsFrameLayout((FrameLayout) parentContainer.findViewById(R.id.player_controls_frame_layout));
        // The touch listener on this root view sends every touch through handleTouchEvent for
        // swipe and pinch gestures.
        setupRootPlayerInflate((RelativeLayout) parentContainer.findViewById(R.id.root_player_inflate));
        setupPlayerButtonPlayPause(parentContainer.findViewById(R.id.player_button_play_pause_wrapper), (ToggleButton) parentContainer.findViewById(R.id.player_button_play_pause));

        // BidirectionalProgressBar
        mProgressBar = (BidirectionalProgressBar) parentContainer.findViewById(R.id.BidirectionalProgressBar);
        // The time labels must be set before setupProgressBar, because its change listener calls
        // updateProgressTexts, which writes to them.
        mElapsedTime = (TextView) parentContainer.findViewById(R.id.player_elapsed_time);
        mRemainingTime = (TextView) parentContainer.findViewById(R.id.player_remaining_time);

        // Hidden starting state is set just before this: error layout, volume, brightness and
        // slow-seek overlays, and the controls frame. The brightness label maps light_value with
        // ((v - 10) * 10) / 9 in integer math, so 100 gives 100, 55 gives 50 and 10 gives 0.
        setupProgressBar();

        // Must be assigned before setupSoundButton, which hides this bar at once and toggles its
        // visibility later.
        mSoundProgressBar = (BidirectionalProgressBar) parentContainer.findViewById(R.id.BidirectionalProgressBarSound);
        // player sound controls
        setupSoundButton();
        setupSoundProgressBar();
        // player colapse/extend
        setupColapseButton(parentContainer.findViewById(R.id.playerButtonCollapse_wrapper), (ToggleButton) parentContainer.findViewById(R.id.playerButtonCollapse));

        // taps on these areas keep the controls visible
        View nameBar = parentContainer.findViewById(R.id.player_bottom_controls_name_area);
        // Taps on the name bar and on the empty controls area only restart the hide timer, so a
        // stray tap does not fall through to the gestures and hide the controls.
        nameBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayerExt.mControlsHider.startPositionTimer();
            }
        });
        View deadzone = parentContainer.findViewById(R.id.player_controls_area);
        deadzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayerExt.mControlsHider.startPositionTimer();
            }
        });
    }

    /**
     * Looks up the name label on every call, so it works only after preSetup has inflated the
     * controls.
     */
    public void setAssetName(String assetName) {
        TextView tvname = (TextView) parentContainer.findViewById(R.id.player_bottom_controls_name);
        tvname.setText(assetName);
    }

    @Override
    public void showControls(boolean show) {
        if (show) {
            showAllControls();
        } else {
            hideAllControls();
        };
    }

    @Override
    public void setControlsNotifier(NativePlayerExtendedSRTL.NativePlayerControlsInterfaceSRTL.NotifyControlsShown notifier) {
        this.mShowControlsNotifier = notifier;
    }

    @Override
    public void setControlsOffsets(int left, int top, int right, int bottom) {
        // Each margin is changed only when its argument is zero or more; a negative value keeps
        // the current margin, so (-1, -1, -1, 40) changes just the bottom margin.
        if (parentContainer != null && mControlsLayout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mControlsLayout.getLayoutParams();
            if (params != null) {
                if (left >= 0) {params.leftMargin = left;};
                if (top  >= 0) {params.topMargin = top;};
                if (right >= 0) {params.rightMargin = right;};
                if (bottom >= 0) {params.bottomMargin = bottom;};
                mControlsLayout.setLayoutParams(params);
            }
        }
    }

    @Override
    public void setControlsBottomOfset(int bottom) {
        // Writes the bottom margin into the layout params of the controls area that the view
        // already holds; it does nothing before preSetup, when parentContainer is null.
        if (parentContainer != null) {
            View controlsArea = parentContainer.findViewById(R.id.player_controls_area);
            if (controlsArea != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) controlsArea.getLayoutParams();
                if (params != null) {
                    params.bottomMargin = bottom;
                }
            }
        }
    }

    @Override
    public void setControlsRightOfset(int right) {
        if (parentContainer != null) {
            // Same pattern as the bottom offset, but sets the right margin of the collapse-button
            // wrapper.
            View controlsArea = parentContainer.findViewById(R.id.playerButtonCollapse_wrapper);
            if (controlsArea != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) controlsArea.getLayoutParams();
                if (params != null) {
                    params.rightMargin = right;
                }
            }
        }
    }

    private void setupPlayerControlsFrameLayout(FrameLayout playerControlsFrameLayout) {
        playerControlsFrameLayout.setVisibility(View.INVISIBLE);
    }

    private void setupRootPlayerInflate(RelativeLayout rootPlayerInflate) {
        rootPlayerInflate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Returns whatever handleTouchEvent returns, so the root view claims the event
                // only when the gesture scanner consumed it.
                return handleTouchEvent(v, event);
            }
        });

    }

    @Override
    public boolean handleTouchEvent(View v, MotionEvent event) {
        Logger.log(TAG, "handleTouchEvent --> onTouch");

        // After a player error any touch finishes the activity, but the event is still run through
        // the code below.
        if (mPlayerExt.playerAfterError) {
            mPlayerExt.activityFinish();
        }

        int action = event.getAction();
        // A new gesture clears the pinch block, so only the pinch that set it is cut short.
        if (action == MotionEvent.ACTION_DOWN) {
            // new gesture
            mIsTouchBlocked = false;
        }
        // scan for pinch event
        if(event.getPointerCount() > 1) {
            Logger.log(TAG, "OnTouchListener --> onTouch scaleGestureScanner");
            // Multi-touch events go only to the scale scanner; if it handles one, the flag blocks
            // single-finger handling until the next ACTION_DOWN.
            if (mPlayerExt.scaleGestureScanner.onTouchEvent(event)) {
                // if pinch occurs, any further move events are skipped, until the next gesture
                mIsTouchBlocked = true;
            }
        } else if (!mIsTouchBlocked)
        {
            Logger.log(TAG, "OnTouchListener --> onTouch gestureScanner");
            // When the single-finger scanner consumes the event the method returns at once, so the
            // scroll-end check below runs only for events that scanner did not consume.
            if (mPlayerExt.gestureScanner.onTouchEvent(event)) {
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // On finger lift, an active scroll is completed and the scrolling flag reset, so the
            // next gesture starts from a clean state.
            if (mPlayerExt.mNativeGestures.ismIsScrolling()) {
                Logger.log(TAG, "OnTouchListener --> onTouch ACTION_UP");
                mPlayerExt.mNativeGestures.handleScrollFinished();
                mPlayerExt.mNativeGestures.setmIsScrolling(false);
            }
        }
        return false;
    }

    /**
     * Returns the resource id of the layout that preSetup inflates into the controls frame.
     */
    protected abstract int getLayoutInt();

    /**
     * Called by preSetup after the player fields are set and before the layout is inflated.
     */
    protected abstract void preSetupSeekable();

    private void setupPlayerButtonPlayPause(View wrapperLayout, ToggleButton toggle) {
        if (wrapperLayout != null && toggle != null) {
            final ToggleButton mToggle = toggle;
            final View mWrapper = wrapperLayout;
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the wrapper flips the toggle by hand to match a direct tap, since
                    // a ToggleButton flips its own checked state before calling its click
                    // listener.
                    if (v == mWrapper) {
                        mToggle.setChecked(!mToggle.isChecked());
                    }
                    if (mToggle.isChecked()) {
                        // Checked means play, but only if the watch-time manager allows it;
                        // otherwise the player is paused and its watch timer stopped. Both
                        // branches restart the hide timer so the controls stay visible after the
                        // tap.
                        if (WatchTimeManager.getInstance((MainActivity) activity, mPlayerExt).isAbleToWatchVideo()) {
                            mPlayerExt.start(true);
                        } else {
                            // video has restricted watch timeout
                            pausePlayer();
                        }
                        mPlayerExt.mControlsHider.startPositionTimer();
                    } else {
                        pausePlayer();
                        mPlayerExt.mControlsHider.startPositionTimer();
                    }
                }
            };

            // One listener serves both the button and its wrapper, which is why the view check
            // above tells them apart.
            toggle.setOnClickListener(clickListener);
            wrapperLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * Pausing also stops the watch-time timer, so time paused is not counted as watched.
     */
    protected void pausePlayer() {
        mPlayerExt.pause();
        WatchTimeManager.getInstance((MainActivity) activity, mPlayerExt).stopTimer();
    }

    @SuppressLint("ClickableViewAccessibility") protected void setupProgressBar() {
        // Starts the bar with no time points at position 0; the thumb and bookmark drawables come
        // from selectors, and the float is a fixed ratio passed to the bar.
        mProgressBar.setupVOD(
                new ArrayList<TimePointItem>(),
                0L,
                true,
                (StateListDrawable) activity.getResources().getDrawable(R.drawable.player_slider_selector),
                activity.getResources().getDimensionPixelSize(R.dimen.player_vod_thumb_padding),
                (StateListDrawable) activity.getResources().getDrawable(R.drawable.player_bookmark_selector),
                0.54285717f); // == 380 / 700
        // Returns false so the bar still handles the touch itself; the listener only keeps the
        // controls visible.
        mProgressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPlayerExt.mControlsHider.startPositionTimer();	// otherwise the controls hide menu will disapear
                // while using slider or dragging a bookmark in it
                return false;
            }
        });
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.log("PlayerActivity", "onStopTrackingTouch");
                // seek only when a player is present
                if (!mPlayerExt.isPlayerNull()) {
                    mPlayerExt.seekToTime(seekBar.getProgress());
                }
                mPlayerExt.seek_bar_editing = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.log("PlayerActivity", "onStartTrackingTouch");
                mPlayerExt.seek_bar_editing = true;
                mPlayerExt.mControlsHider.startPositionTimer(); // show controls menu until the user is sure
                // to have finished the slider use
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    Logger.log("PlayerActivity", "onProgressChanged from user");
                    mPlayerExt.mControlsHider.startPositionTimer(); // show controls menu until the user is sure
                    // to have finished the slider use
                    mPlayerExt.seek_bar_editing = true;
                }
                // Runs for user and program changes alike, so the labels follow the bar even when
                // the player moves it.
                updateProgressTexts();
            }
        });
    }

    /**
     * Reads both values back from the bar and divides by 1000 in integer math: progress 90500 of
     * max 300000 gives 90 elapsed and (300000 - 90500) / 1000 = 209 remaining, each passed to
     * formatDurationLong.
     */
    protected void updateProgressTexts() {
        int position = mProgressBar.getProgress();
        int duration = mProgressBar.getMax();
        mElapsedTime.setText(DateUtil.formatDurationLong(position / 1000));
        mRemainingTime.setText(DateUtil.formatDurationLong((duration - position) / 1000));
    }

    /**
     * Default returns the position unchanged; a subclass may override it.
     */
    protected long getPreValidationTimestamp(long currentPosition) {
        return currentPosition;
    }

    /**
     * Default rejects every bookmark position; a subclass may override it.
     */
    protected boolean validateBookmark(long position) {
        return false;
    }

    /**
     * Default converts by integer division by 1000, so 90500 becomes 90.
     */
    protected long getPostValidationTimestamp(long position) {
        return position / 1000;
    }

    @Override
    public void updateDuration(int duration, int currentPosition) {
    }

    /**
     * Ignores both arguments and refreshes the labels from the bar's own progress and max.
     */
    @Override
    public void setupDuration(int duration, int playerPosition) {
        updateProgressTexts();
    }

    @Override
    public void hideOrShowAllControls() {
        if (parentContainer != null) {
            FrameLayout pause_b = (FrameLayout) parentContainer.findViewById(R.id.player_controls_frame_layout);
            if (pause_b != null) {
                // isShown is false if this frame or any ancestor is not visible, so a hidden
                // parent also leads to the show branch.
                if (pause_b.isShown()) {
                    hideAllControls();
                } else {
                    showAllControls();
                    // After showing, focus goes to play/pause so key or remote navigation starts
                    // there.
                    if(parentContainer.findViewById(R.id.player_button_play_pause) != null){
                        parentContainer.findViewById(R.id.player_button_play_pause).requestFocus();
                    }
                }
            } else {
                Logger.log(TAG, "hideOrShowAllControls() pause_b is null!!");
            }
        } else {
            Logger.log(TAG, "hideOrShowAllControls() parentContainer is null!!");
        }
    }

    @Override
    public void hideAllControls() {
        // Uses INVISIBLE, so the frame keeps its layout space, then stops the hide timer and tells
        // the listener; each step checks for null, so it can be called before preSetup.
        if (parentContainer != null) {
            if (((FrameLayout) parentContainer.findViewById(R.id.player_controls_frame_layout)) != null) {
                ((FrameLayout) parentContainer.findViewById(R.id.player_controls_frame_layout)).setVisibility(View.INVISIBLE);
            }
        }
        if (mPlayerExt != null && mPlayerExt.mControlsHider != null) {
            mPlayerExt.mControlsHider.stopPositionTimer();
        }
        if (this.mShowControlsNotifier != null) {
            this.mShowControlsNotifier.controlsShown(false);
        }
    }

    /**
     * Mirror of hideAllControls: shows the frame, starts the hide timer so the controls hide again
     * later, and tells the listener.
     */
    public void showAllControls() {
        if (parentContainer != null) {
            if (((FrameLayout) parentContainer.findViewById(R.id.player_controls_frame_layout)) != null) {
                ((FrameLayout) parentContainer.findViewById(R.id.player_controls_frame_layout)).setVisibility(View.VISIBLE);
            }
        }
        if (mPlayerExt != null && mPlayerExt.mControlsHider != null) {
            mPlayerExt.mControlsHider.startPositionTimer();
        }
        if (this.mShowControlsNotifier != null) {
            this.mShowControlsNotifier.controlsShown(true);
        }
    }

    @Override
    public void setPlayPauseState(boolean isPlaying) {
        // Sets the checked state without a click, so the listener is not called and playback is
        // not changed.
        ToggleButton toggle = (ToggleButton) parentContainer.findViewById(R.id.player_button_play_pause);
        if (toggle != null) {
            toggle.setChecked(isPlaying);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void setupSoundProgressBar() {
        // The bar gets one more step than the player's maximum volume, so a maximum of 15 gives a
        // range of 16.
        mSoundProgressBar.setupSound(mPlayerExt.getMaxVolume() + 1,
                (BitmapDrawable) activity.getResources().getDrawable(R.drawable.player_slider),
                (BitmapDrawable) activity.getResources().getDrawable(R.drawable.player_slider),
                (BitmapDrawable) activity.getResources().getDrawable(R.drawable.player_bookmark));
        mSoundProgressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the bar still handles the touch; it only restarts the hide
                // timer.
                mPlayerExt.mControlsHider.startPositionTimer();	// otherwise the controls hide menu will disapear
                // while using slider or dragging a bookmark in it
                return false;
            }
        });
        mSoundProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.log(TAG, "onStopTrackingTouch Sound");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.log(TAG, "onStartTrackingTouch Sound");
                mPlayerExt.mControlsHider.startPositionTimer(); // show controls menu until the user is sure
                // to have finished the slider use
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    Logger.log(TAG, "onProgressChanged from user Sound");
                    mPlayerExt.mControlsHider.startPositionTimer(); // show controls menu until the user is sure
                    // to have finished the slider use
                    mPlayerExt.setCustomVolume(seekBar.getProgress());
                }
            }
        });
        // Sets the starting thumb position from the player's current volume once the listener is
        // attached.
        updateSoundBarProgress();
    }

    protected void setupSoundButton() {
        final ToggleButton soundButton = (ToggleButton) parentContainer.findViewById(R.id.playerButtonSound);
        final View soundWrapper = parentContainer.findViewById(R.id.playerButtonSound_wrapper);
        // The sound bar starts hidden with the button unchecked; each click then shows or hides it
        // based on the button state. If the button is missing nothing is wired and the bar stays
        // as inflated.
        if (soundButton != null) {
            soundButton.setChecked(false);
            mSoundProgressBar.setVisibility(View.GONE);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same manual flip as play/pause: only a wrapper click needs it, since the
                    // button flips itself.
                    if (v == soundWrapper) {
                        soundButton.setChecked(!soundButton.isChecked());
                    }
                    boolean isChecked = soundButton.isChecked();
                    mSoundProgressBar.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            };
            soundButton.setOnClickListener(listener);
            if (soundWrapper != null) {
                soundWrapper.setOnClickListener(listener);
            }
        }
    }

    @Override
    public void updateSoundBarProgress() {
        // Reads the current volume from the player; called at setup and can be called again by the
        // player when the volume changes.
        mSoundProgressBar.setProgress(mPlayerExt.getVolume_value());
    }

    @Override
    public void changeSoundBarProperties(boolean isFullscreen) {
        // Does nothing when the layout has no sound section; otherwise it sets the bar width from
        // the fullscreen or preview dimension and asks for a new layout.
        if (parentContainer.findViewById(R.id.player_controls_sound_part) != null) {
            if (isFullscreen) {
                ViewGroup.LayoutParams params = mSoundProgressBar.getLayoutParams();
                params.width = activity.getResources().getDimensionPixelSize(R.dimen.player_sound_bar_width_fullscreen);
                mSoundProgressBar.setLayoutParams(params);
                mSoundProgressBar.requestLayout();
            } else {
                ViewGroup.LayoutParams params = mSoundProgressBar.getLayoutParams();
                params.width = activity.getResources().getDimensionPixelSize(R.dimen.player_sound_bar_width_preview);
                mSoundProgressBar.setLayoutParams(params);
                mSoundProgressBar.requestLayout();
            }
        }
    }

    protected void setupColapseButton(View wrapperLayout, ToggleButton toggle) {
        if (wrapperLayout != null && toggle != null) {
            final ToggleButton mToggle = toggle;
            final View mWrapper = wrapperLayout;
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wrapper flips the toggle like a direct tap; then the player switches
                    // window mode, and the button look is set from the player's new fullscreen
                    // state, not from the toggle.
                    if (v == mWrapper) {
                        mToggle.setChecked(!mToggle.isChecked());
                    }
                    Logger.log(TAG, "setupColapseButton()");
                    mPlayerExt.handleWindowModeToggle();
                    setStateOfColapseButton();
                    mPlayerExt.mControlsHider.startPositionTimer();
                }
            };
            wrapperLayout.setOnClickListener(clickListener);
            toggle.setOnClickListener(clickListener);

            // Sets the button look once at setup so it matches the window mode the player starts
            // in.
            setStateOfColapseButton();
        }
    }

    protected void setStateOfColapseButton() {
        if (parentContainer != null) {
            if (parentContainer.findViewById(R.id.playerButtonCollapse) != null) {
                // Fullscreen shows the collapse drawable and the elapsed time, and shows the name
                // bar only when the name text is not empty; the other mode shows the expand
                // drawable and hides both the name area and the elapsed time.
                if (mPlayerExt.isFullScreen()) {
                    parentContainer.findViewById(R.id.playerButtonCollapse).setBackgroundResource(R.drawable.player_button_collapse);
                    View nameBar = parentContainer.findViewById(R.id.player_bottom_controls_name_area);
                    if(((TextView) parentContainer.findViewById(R.id.player_bottom_controls_name)).getText().length() == 0){
                        nameBar.setVisibility(View.GONE);
                    }else{
                        nameBar.setVisibility(View.VISIBLE);
                    }
                    mElapsedTime.setVisibility(View.VISIBLE);
                } else {
                    parentContainer.findViewById(R.id.playerButtonCollapse).setBackgroundResource(R.drawable.player_button_expand);
                    parentContainer.findViewById(R.id.player_bottom_controls_name_area).setVisibility(View.GONE);
                    mElapsedTime.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public void hideErrorBackground() {
        if (parentContainer != null) {
            View v = parentContainer.findViewById(R.id.error_layout);
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void showErrorBackground() {
        if (parentContainer != null) {
            // Uses GONE rather than INVISIBLE to hide the controls, then shows the error layout
            // and hides the progress indicator.
            View v = parentContainer.findViewById(R.id.player_controls_frame_layout);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            v = parentContainer.findViewById(R.id.error_layout);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
            v = parentContainer.findViewById(R.id.progress_indicator);
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean isPreviewControls() {
        // Always false here; a subclass may return true.
        return false;
    }

    @Override
    public void onHideView() {
        // Goes through hideAllControls, so the hide timer is stopped and the listener gets
        // controlsShown(false).
        hideAllControls();
    }
}
