/*
 * Wraps the extended native video player with screen-mode, system-bar, error-recovery and
 * reporting behaviour for the app's main activity. Setup must run in order. preSetupPlayerStep1
 * stores the activity, its requested orientation and the reporter. preSetupPlayerStep2 builds the
 * controls and gestures. preSetupPlayerStep3 inflates the player layout, registers a
 * configuration-change callback and picks full screen or preview. Full screen forces sensor
 * landscape and hides the system bars, preview restores the stored orientation, and layout
 * listeners re-align the top layout and the video frame to the matching views; onDestroy may wait
 * until the original orientation is back before tearing down and telling the fragment.
 */
package de.welribex.vod.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;

import com.siemens.components.tools.datamodel.Language;
import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.IconItem;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.xml.AudioChapters;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.managers.NotificationManager;
import de.welribex.vod.tools.managers.ReportingManager;
import de.welribex.vod.tools.managers.WatchTimeManager;

import java.util.ArrayList;

import siemens.wvlib.NativePlayer;
import siemens.wvlib.NativePlayerExtended;
import siemens.wvlib.NativePlayerGuiIDs;
import siemens.wvlib.UniPlayerInitData;

/**
 * Acts as its own NativePlayerInterface: the constructor passes this to initPlayerInterface, so
 * player callbacks for reporting, errors, completion and activity finish arrive in the overrides
 * below.
 */
public class NativePlayerExtendedSRTL extends NativePlayerExtended implements NativePlayer.NativePlayerInterface {

    private static final String TAG = "NativePlayerExtendedSRTL";
    /**
     * Set in step 2 from isSmallChild. When true, the player always starts full screen, the back
     * key closes the player instead of returning to preview, a lost connection closes it without a
     * message, and the controls get an empty asset name.
     */
    protected boolean mIsSmallSchild;
    /**
     * Controls contract the player drives for the collapse button, control visibility and the
     * offsets that keep controls clear of the status and navigation bars.
     */
    public interface NativePlayerControlsInterfaceSRTL extends NativePlayerControlsInterface
    {
        /**
         * Fired by the controls when they show or hide, so the player can hide the system bars
         * again while in full screen.
         */
        public interface NotifyControlsShown
        {
            public void controlsShown(boolean isShown);
        }
        public void updateColapseButton();
        public void showControls(boolean shouldShow);
        public void setControlsOffsets(int left, int top, int right, int bottom);
        public void setControlsRightOfset(int ofset);
        public void setControlsBottomOfset(int ofset);
        public void setControlsNotifier(NotifyControlsShown notifyer);
    }

    /**
     * Lets the hosting fragment react: onPlayerClose asks it to remove the player, and
     * onPlayerDestroyed reports that teardown has finished.
     */
    public interface PlayerToFragmentInterface
    {
        public void onPlayerClose(); //this removes player fragment from activity
        public void onPlayerDestroyed();
    }

    private MainActivity mActivity;
    private NativePlayerControlsInterfaceSRTL lVMXControls;
    private ViewGroup mRecommendationContainer;
    /**
     * Captured in step 1 before any switch to landscape; switchToPreview and onDestroy restore it,
     * and the configuration callback compares against it to run a postponed destroy.
     */
    private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED; //unset by default
    /**
     * Set when onDestroy had to restore the orientation first; the configuration-change layout
     * listener calls onDestroy again once the requested orientation equals mOriginalOrientation,
     * then clears this flag.
     */
    boolean mDestroyAfterOrientationChange = false;
    /**
     * Taken from the init data. A downloaded asset skips the implicit bookmark on destroy and the
     * connectivity check, and is flagged in every reported event.
     */
    private boolean mIsDownloadedAsset;
    /**
     * Window whose content view top is subtracted from window coordinates in the alignment
     * methods; while it is null no alignment happens.
     */
    private Window mWindow;
    protected NativePlayerExtended mPlayer;
    /**
     * True while in full screen; decides whether layout passes align the player to its parent or
     * to the preview alignment views.
     */
    protected boolean mFullScreen;
    protected ViewGroup mTopScreenLayout;
    protected ViewGroup mVideoLayout;
    protected View mAlignmentView;
    protected View mLayoutAlignmentView;
    protected PlayerToFragmentInterface mPlayerToFragmentInterface;
    protected ReportingManager.BlockableReporter mReporter;
    /**
     * When true, hideSystemBar(true) does nothing, while requests to show the bars still go
     * through.
     */
    public boolean disableBarHiding = false;

    public NativePlayerExtendedSRTL() {
    }

    /**
     * The init data's isDownloaded flag is copied before the player interface is registered, so
     * callbacks can already tell downloaded assets apart.
     */
    public NativePlayerExtendedSRTL(UniPlayerInitData data, Window mWindow) {
        super(data);
        this.mIsDownloadedAsset = data.isDownloaded;
        this.mWindow = mWindow;
        initPlayerInterface(this);
    }

    public void preSetupPlayerStep1(PlayerToFragmentInterface playerToFragmentListener, MainActivity activity){
        super.preSetupPlayerStep1(activity);
        mActivity = activity;
        // Read here, before step 3 can call switchToFullScreen and force landscape, so the value
        // is the activity's own orientation.
        mOriginalOrientation = activity.getRequestedOrientation();

        mPlayerToFragmentInterface = playerToFragmentListener;
        mReporter = activity.getReportingManager().getBlockableReporter();
    }

    /**
     * Small-child players get controls with an empty asset name; all others show mAssetName.
     */
    public void preSetupPlayerStep2(int controlsType, NativePlayerGuiIDs GUIIDs, boolean startPaused, boolean isSmallChild, AudioChapters audioChapters, IconItem generic){
        //extended player has a controls interface which handles childs interface
        if(isSmallChild)
            lVMXControls = SRTLPlayerControlsAbstract.newVMXPlayerControls(controlsType, "", audioChapters, generic );
        else
            lVMXControls = SRTLPlayerControlsAbstract.newVMXPlayerControls(controlsType, mAssetName, audioChapters, generic );

        NativePlayerGesturesInterface lVMXGestures = new SRTLPlayerGestures();

        // Stored before the base step 2 runs so the base setup sees whether to stay paused after
        // init.
        pauseAfterInit = startPaused;
        mIsSmallSchild = isSmallChild;
        super.preSetupPlayerStep2(controlsType, lVMXControls, lVMXGestures, GUIIDs);
    }


    public void preSetupPlayerStep3(ViewGroup topScreenLayout, View alignmentView, View layoutAlignmentView) {
        Logger.log(TAG, "setupPlayer");
        // These ids must be set before the base step 3 inflates the layout, since it looks up the
        // inflate root and video view by them.
        mIdPlayerInflate = R.id.root_player_inflate;
        mIdVideoView = R.id.nxp_video_view;
        int playerView = R.layout.verimatrix_play_helixvideoview;

        super.preSetupPlayerStep3(playerView, topScreenLayout);

        //player gui scales and aligns to this view when view relayouts
        mAlignmentView = alignmentView;
        //layout gui scales and aligns to this view when view relayouts
        mLayoutAlignmentView = layoutAlignmentView;
        //paddings are considered in align to view method
        //align precise player view to view provided with ofsets
        if(controlsType == 7){
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mAlignmentView.getLayoutParams();
            marginLayoutParams.setMargins(0, 0, 0, 0);
            mAlignmentView.setLayoutParams(marginLayoutParams);
        }
        mTopScreenLayout = topScreenLayout;
        mVideoLayout = (ViewGroup) mTopScreenLayout.findViewById(R.id.helix_video_view_frame);
        // Stays invisible until alignParams' one-shot layout listener has sized the video and made
        // the frame visible, so an unaligned frame is never shown.
        mVideoLayout.setVisibility(View.INVISIBLE);
        ((MainActivity) activity).registerConfChangeCallback( "NativePlayerExtendedSRTL", new MainActivity.ConfigurationChangedCallback() {

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // Each configuration change adds a one-shot layout listener, so alignment reads
                // view positions and sizes after the new layout has been measured. It first runs
                // any postponed destroy, then re-aligns and removes itself.
                mTopScreenLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Logger.log(TAG, "onConfigurationChanged orientation change reported");
                        //destroy postponed until the original orientation is back
                        if(mDestroyAfterOrientationChange && mActivity.getRequestedOrientation() == mOriginalOrientation)
                        {
                            // onDestroy sets mTopScreenLayout to null, so after a postponed
                            // destroy the alignment below is skipped.
                            onDestroy();
                            mDestroyAfterOrientationChange = false;
                        }

                        if(mTopScreenLayout != null) {
                            if (mFullScreen) {
                                // In full screen the top layout is aligned to its own parent, so
                                // it fills the parent and the video is aligned to the same box.
                                alignLayoutToView((ViewGroup) mTopScreenLayout.getParent(), (ViewGroup) mTopScreenLayout.getParent());
                            } else {
                                alignLayoutToView(mLayoutAlignmentView, mAlignmentView);
                            }
                            mTopScreenLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            }
        });

        // Installs the controls-visibility notifier and the persistent global layout listener
        // before the first mode switch, so the first switch is already tracked.
        startHandlingOfSystemBars();
        // Tablets start in preview unless the player is a small child; phones and small-child
        // players start in full screen.
        if (!mIsSmallSchild && mActivity.isThisTablet()) {
            switchToPreview();
        } else {
            switchToFullScreen();
        }
    }

    // Status bar handling
    private void startHandlingOfSystemBars() {
            // The system-bar flags used here exist only from API 16, so older devices get no bar
            // handling at all.
            if (Build.VERSION.SDK_INT >= 16) {
                if (lVMXControls != null)
                    lVMXControls.setControlsNotifier(new PlayerControlsVisibilityNotifier());

                setGlobalListener();
            }
    }


    private void stopHandlingOfSystemBars() {
        if (Build.VERSION.SDK_INT >= 16) {
            // Bars are shown again before the notifier and the layout listener are detached, so
            // the screen is not left without bars.
            hideSystemBar(false);

            if (lVMXControls != null)
                lVMXControls.setControlsNotifier(null);

            removeGlobalListener();
        }
    }

    private void setGlobalListener()
    {
        // The observer is taken from mTopScreenLayout at call time; removeGlobalListener must use
        // the same view to find this listener again.
        if(mTopScreenLayout != null  && mTopScreenLayout.getViewTreeObserver() != null)
            mTopScreenLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalListener);
    }

    @SuppressLint("NewApi")
    private void removeGlobalListener()
    {
        if(mTopScreenLayout != null && mTopScreenLayout.getViewTreeObserver() != null) {
            // Below Jelly Bean only the older removal method is available; from Jelly Bean on the
            // newer one is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                mTopScreenLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalListener);
            } else {
                mTopScreenLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalListener);
            }
        }
    }

    @Override
    public void pause() {
        Logger.log(TAG, "pause()");
        super.pause();
    }

    @Override
    public void start(boolean blnIsResumeStart) {
        Logger.log(TAG, "start()");
        // After completion the recommendation overlay is hidden and a fresh media player is
        // created, so start replays instead of acting on the finished player; the watch-time check
        // runs before the base start.
        if (playerCompleted) {
            hideRecommendationOverlay();
            createMediaPlayer();
        }
        playerCompleted = false;

        WatchTimeManager instance = WatchTimeManager.getInstance((MainActivity) activity, this);
        instance.isAbleToWatchVideo(false, true);

        super.start(blnIsResumeStart);
    }

    /**
     * Teardown may run in two phases: if the orientation has to be restored first, the method can
     * return early and is called again from the configuration listener once the orientation is
     * back.
     */
    @Override
    public void onDestroy() {
        Logger.log(TAG, "onDestroy");
        // Streamed assets leave a bookmark at the current position; downloaded assets do not.
        if(!mIsDownloadedAsset)
            sendImplicitBmark();

        stopHandlingOfSystemBars();

        // If the requested orientation differs, it is restored and the destroy is marked pending.
        // While the navigation manager is active the method returns here; otherwise teardown
        // continues at once.
        if(mActivity.getRequestedOrientation() != mOriginalOrientation)
        {
            Logger.log(TAG, "onDestroy orientation has to be put back to normal before");
            mActivity.setRequestedOrientation(mOriginalOrientation);
            mDestroyAfterOrientationChange = true;
            if(mActivity.getNavigationManager().isActive())
                return;
        }
        // The configuration callback is unregistered only on the real teardown path, because an
        // early return above still needs it to finish the destroy.
        mActivity.unregisterConfChangeCallback("NativePlayerExtendedSRTL");

        super.onDestroy();
        mTopScreenLayout = null;
        mAlignmentView = null;

        WatchTimeManager instance = WatchTimeManager.getInstance(mActivity, this);
        instance.onDestroy();

        // The fragment is notified before mActivity is cleared. From then on switchToFullScreen,
        // switchToPreview and hideSystemBar skip their work because they check mActivity for null.
        mPlayerToFragmentInterface.onPlayerDestroyed();
        mActivity = null;
    }

    /**
     * In full screen this behaves like the back key: preview on tablets, closing the player on
     * phones or for small children.
     */
    public void handleWindowModeToggle() {
        if (mFullScreen) {
            backKeyPress();
        } else {
            switchToFullScreen();
        }
    }

    private void switchActivityToLandscape() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    @Deprecated
    public void alignToFullScreen() {
        DisplayMetrics dispMetrics = new DisplayMetrics();
        // Uses the full display size at the origin, ignoring the window and content view offsets
        // that alignToView applies.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);
        alignParams(dispMetrics.widthPixels, dispMetrics.heightPixels, 0, 0);
    }

    /**
     * Sizes the video frame to the view and places it at the view's window location minus the
     * content view's top and the given offsets. Example: a view at window y 300, content top 75
     * and offsetY 225 gives a top margin of 0, which is its position inside the top layout.
     */
    public void alignToView(View view, int offsetX, int offsetY) {
        if(view != null) {
            int viewOffsetParts[] = new int[2];
            view.getLocationInWindow(viewOffsetParts);
            Logger.log(TAG, "alignToView x="+viewOffsetParts[0] + " y="+viewOffsetParts[1]);
            Logger.log(TAG, "alignToView w="+view.getWidth() + " h="+view.getHeight());

            // Align parent layout if present
            if (mWindow != null) {
                View v = mWindow.findViewById(android.R.id.content);
                if (v != null) {
                    alignParams(view.getWidth(), view.getHeight(), viewOffsetParts[0] - offsetX, viewOffsetParts[1] - v.getTop() - offsetY);
                }
            }
        }
    }




    /**
     * Last window position and size handled by alignLayoutToView. Setting layout params requests a
     * new layout, so without this check every layout pass of the global listener would apply the
     * same params again.
     */
    private int oldLayoutX=0;
    private int oldLayoutY=0;
    private int oldLayoutWidth=0;
    private int oldLayoutHeight=0;
    /**
     * Positions the top layout over view, then aligns the video frame to alignView relative to
     * that layout; nothing happens when view's position and size are unchanged since the last
     * call.
     */
    public void alignLayoutToView(View view, View alignView) {
        if(view != null) {
            int viewOffsetParts[] = new int[2];
            view.getLocationInWindow(viewOffsetParts);

            if(oldLayoutX != viewOffsetParts[0] ||
                    oldLayoutY !=viewOffsetParts[1] ||
                    oldLayoutWidth != view.getWidth() ||
                    oldLayoutHeight != view.getHeight()) {
                oldLayoutX = viewOffsetParts[0];
                oldLayoutY = viewOffsetParts[1];
                oldLayoutWidth = view.getWidth();
                oldLayoutHeight = view.getHeight();
                Logger.log(TAG, "alignLayoutToView x=" + viewOffsetParts[0] + " y=" + viewOffsetParts[1]);
                Logger.log(TAG, "alignLayoutToView w=" + view.getWidth() + " h=" + view.getHeight());

                // Align parent layout if present
                if (mWindow != null) {
                    View v = mWindow.findViewById(android.R.id.content);
                    if (v != null) {
                        // The y value is converted from window to content coordinates;
                        // alignParamsForLayout passes the converted x and y on as offsets for the
                        // video frame.
                        alignParamsForLayout(view.getWidth(), view.getHeight(), viewOffsetParts[0], viewOffsetParts[1] - v.getTop(), alignView);
                    }
                }
            }
        }
    }


    /**
     * Replaces the video frame's params with a box of the given size anchored top-left at the
     * given margins. After one layout pass the video is scaled to fill it with its own aspect
     * ratio and the frame becomes visible; scaling is skipped while the player is null or a video
     * dimension is 0.
     */
    private void alignParams(int widthPixels, int heightPixels, int x, int y) {
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(widthPixels, heightPixels);
        //set params on matching video view 2 aka videoview
        //activate all rules for video view
        rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rp.leftMargin = x;
        rp.topMargin = y;


        if(mVideoLayout != null) {
            mVideoLayout.setLayoutParams(rp);
            mVideoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!isPlayerNull() && getVideoWidth() > 0) {
                        if(getVideoHeight() > 0){
                            scaleToFillWithSameAspectRatio(getVideoWidth(), getVideoHeight());
                        }
                    }

                    // The listener removes itself so scaling runs once per alignment; the frame is
                    // shown even when scaling was skipped.
                    mVideoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mVideoLayout.setVisibility(View.VISIBLE);
                }
            });


        }
    }


    /**
     * Places the top layout at x and y with the given size, then aligns the video to alignView
     * using x and y as offsets, so the video margins are relative to the top layout.
     */
    private void alignParamsForLayout(int widthPixels, int heightPixels, int x, int y, View alignView) {
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(widthPixels, heightPixels);
        //set params on matching video view 2 aka videoview
        //activate all rules for video view
        rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rp.leftMargin = x;
        rp.topMargin = y;


        if(mTopScreenLayout != null) {
            mTopScreenLayout.setLayoutParams(rp);
        }

        alignToView(alignView, x,y);
    }

    /**
     * Does nothing once mActivity is null after destroy; otherwise forces sensor landscape,
     * switches the controls and sound bar to full-screen mode and hides the system bars.
     */
    public void switchToFullScreen() {
        if (mActivity != null) {
            switchActivityToLandscape();
            Logger.log(TAG, "switchToFullScreen");
            mNativeControls.changeSoundBarProperties(true);
            mFullScreen = true;

            if (mVideoLayout != null) {
                // An opaque background in full screen; switchToPreview makes it fully transparent.
                mVideoLayout.getBackground().setAlpha(255);

            }
            mNativeControls.setupFullscreen();
            hideSystemBar(true);
        }
    }

    /**
     * Restores the captured orientation and shows the system bars again. The cast to
     * NativePlayerControlsInterfaceSRTL relies on the controls built in step 2.
     */
    public void switchToPreview() {
        Logger.log(TAG, "switchToPreview");
        if (mActivity != null) { //controls are enabled so the activity is running
            mFullScreen = false;

            if (mVideoLayout != null) {
                mVideoLayout.getBackground().setAlpha(0);
            }

            mActivity.setRequestedOrientation(mOriginalOrientation);

            mNativeControls.changeSoundBarProperties(false);

            ((NativePlayerControlsInterfaceSRTL)mNativeControls).updateColapseButton();
            hideRecommendationOverlay();

            // On a tablet, leaving full screen after playback completed closes the player instead
            // of keeping a finished preview.
            if (mActivity.isThisTablet() && (playerCompleted)) {
                mPlayerToFragmentInterface.onPlayerClose();
            }
            hideSystemBar(false);
        }
    }


    /**
     * Re-applies the current mode, which also restores the orientation and bar state that belong
     * to it.
     */
    public void updatePositionOfPreview() {
        Logger.log(TAG, "updatePositionOfPreview");
        if (mFullScreen)
            switchToFullScreen();
        else
            switchToPreview();
    }

    /**
     * Chooses how control offsets are found. When true, the visible display frame's top and the
     * system navigation bar dimensions are used; when false, decor view sizes before and after
     * hiding the bars are compared in UiSystemVisibilityChange.
     */
    private boolean trySVECode = true;


    public void hideSystemBar(boolean hide) {

        // A show request always passes; a hide request passes only while disableBarHiding is
        // false.
        if(!disableBarHiding || !hide) {
            if (hide == true) {
                if (Build.VERSION.SDK_INT < 16) {
                    Logger.log(TAG, "hide topbar on <16 NOT SUPPORTED");
                } else {
                    Logger.log(TAG, "hide topbar on =>16");

                    // First, check that the activity is still running
                    if(mActivity != null && mActivity.getWindow() != null && mActivity.getWindow().getDecorView() != null)
                    {
                        // Controls are hidden together with the bars, so the controls notifier
                        // sees a hidden state in full screen.
                        lVMXControls.showControls(false);

                        int height = mActivity.getWindow().getDecorView().getHeight();
                        int width = mActivity.getWindow().getDecorView().getWidth();

                        if (!trySVECode) {
                            if (height < width) {
                                screenHeightBeforeBarHide = height;
                                screenWidthBeforeBarHide = width;
                            } else {
                                screenWidthBeforeBarHide = height;
                            }
                        } else {
                            // The visible frame's top, measured while the status bar is still
                            // shown, is saved only in landscape (height < width) for later use as
                            // the controls' top offset.
                            Rect r = new Rect();
                            mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                            int top = r.top;

                            if (height < width) {
                                screenTopBeforeBarHide = top;
                            }
                        }

                        // Hide both the navigation bar and the status bar.
                        mActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new UiSystemVisibilityChange());
                        // The three layout flags keep the content laid out as if the bars were
                        // hidden, so it does not jump when they come and go; the two remaining
                        // flags hide the navigation and status bars.
                        mActivity.getWindow().getDecorView().setSystemUiVisibility(
                                // full screen || ...
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        );
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT < 16) {
                    Logger.log(TAG, "show topbar on <16 NOT SUPPORTED");
                }
                else {
                    Logger.log(TAG, "show topbar on =>16");

                    // First, check that the activity is still running
                    if(mActivity != null && mActivity.getWindow() != null && mActivity.getWindow().getDecorView() != null) {

                        // Clearing all flags shows both bars, and the control offsets go back to
                        // zero because the bars now take their own space.
                        mActivity.getWindow().getDecorView().setSystemUiVisibility(0);
                        if (!trySVECode) {
                            lVMXControls.setControlsBottomOfset(0);
                            lVMXControls.setControlsRightOfset(0);
                        }else{
                            lVMXControls.setControlsOffsets(0,0,0,0);
                        }
                    }
                }
            }
        }
    }

    /**
     *  Top offset: height of status bar
     *  Bottom offset: height of navigation bar bottom
     *  Right offset: width of navigation bar
     */

    protected void setupControlsOffsets()
    {
        // Runs when the bars become visible again. The top offset is the frame top saved while
        // hiding, or the current frame top if none was saved; right and bottom come from the
        // navigation bar dimensions.
        Rect r = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        // Make sure we know where our controls were when the bars were shown
        if(screenTopBeforeBarHide == 0) {
            screenTopBeforeBarHide = r.top;
        }

        lVMXControls.showControls(true);

        int top = screenTopBeforeBarHide;
        // Only one of these is non-zero: on a phone in landscape the bar is counted as width,
        // otherwise as height.
        int right = getNavigationBarWidth();
        int bottom = getNavigationBarHeight();

        Logger.d("UI_SYSTEM_VISIBILITY", "top:"+ top +  " bottom:" + bottom + " right:"+right);

        lVMXControls.setControlsOffsets(-1, top, right, bottom);
    }

    /**
     * Non-zero only when hasNavBar is true, the orientation is landscape and the smallest width is
     * under 600 dp; it then reads the system navigation_bar_width dimen, and gives 0 if that
     * resource is missing.
     */
    public int getNavigationBarWidth() {
        Resources resources = mActivity.getResources();
        int width = 0;

        if (hasNavBar(mActivity)) {
            int orientation = resources.getConfiguration().orientation;
            boolean isSmartphone = resources.getConfiguration().smallestScreenWidthDp < 600;

            if ((orientation == Configuration.ORIENTATION_LANDSCAPE) && (isSmartphone)) {
                int id = resources.getIdentifier("navigation_bar_width", "dimen", "android");
                if (id > 0) {
                    width = resources.getDimensionPixelSize(id);
                }
            }
        }

        return width;
    }

    /**
     * Gives 0 in the phone-landscape case that getNavigationBarWidth handles. Otherwise it reads
     * the portrait or landscape height dimen from the system, and gives 0 when there is no bar or
     * no such resource.
     */
    private int getNavigationBarHeight() {
        Resources resources = mActivity.getResources();
        int orientation = resources.getConfiguration().orientation;

        if (hasNavBar(mActivity)) {
            boolean isSmartphone = resources.getConfiguration().smallestScreenWidthDp < 600;

            if ((orientation == Configuration.ORIENTATION_LANDSCAPE) && (isSmartphone)) {
                return 0;
            } else {
                int id = resources.getIdentifier((orientation == Configuration.ORIENTATION_PORTRAIT) ?
                        "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");

                if (id > 0) {
                    return resources.getDimensionPixelSize(id);
                }
            }
        }
        return 0;
    }

    /**
     * A build fingerprint containing "generic" always counts as having a bar. Otherwise hasHomeKey
     * is true only when there is neither a permanent menu key nor a back key, and the result is
     * that value ORed with the system config_showNavigationBar flag when that resource exists.
     */
    public static boolean hasNavBar (Context context) {
        boolean has;
        if (Build.FINGERPRINT.contains("generic")){
            has = true;
        }
        else
        {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            boolean hasHomeKey = !(hasMenuKey || hasBackKey);
            Resources resources = context.getResources();
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                has = resources.getBoolean(id) || hasHomeKey;
            } else {
                has = hasHomeKey;
            }
        }
        return has;
    }

    public void backKeyPress() {
        Logger.e(TAG,"backKeyPress");
        hideSystemBar(false);
        // On tablets a non-small-child player only drops from full screen to preview and stays
        // open; in all other cases the fragment is asked to close the player and bar handling
        // stops.
        if(!mIsSmallSchild && mActivity.isThisTablet()){
            if(mFullScreen) {
                switchToPreview();
            }
        }
        else{
            mPlayerToFragmentInterface.onPlayerClose();
            stopHandlingOfSystemBars();
        }
    }

    /**
     * A pinch acts as a back press before the base pinch handling runs.
     */
    @Override
    protected void pinchEndControl(){
        Logger.log(TAG, "pinchEndControlEpg");
        backKeyPress();

        super.pinchEndControl();
    }

    /**
     * A zoom enters full screen only from preview, then runs the base zoom handling.
     */
    @Override
    protected void zoomEndControl(){
        Logger.log(TAG, "zoomEndControlEpg");
        if (!mFullScreen) {
            switchToFullScreen();
        }
        super.zoomEndControl();
    }

    /**
     * Runs only the base pinch handling, without the back-key behaviour of this class's
     * pinchEndControl.
     */
    protected void tapUpEndControlEpg(){
        Logger.log(TAG, "tapUpEndControlEpg");

        super.pinchEndControl();
    }

    public void skipForward()
    {
        skipByAmount(10000);
    }

    public void skipBackward()
    {
        skipByAmount(-10000);
    }

    /**
     * The controls hider's position timer is restarted before the null check, so it restarts even
     * without a player. The progress bar gets the same millisecond value as the seek target.
     */
    public void skipByAmount(int timeMili)
    {
        mControlsHider.startPositionTimer();
        if(!isPlayerNull())
        {
            int seekBarValue = mNativeControls.getProgressBar().getProgress();
            int videoCurrentPosition = getCurrentPosition();

            // A forward skip past the duration does nothing, and nothing happens before the seek
            // bar has progressed. The new position is current plus timeMili, so skipForward's
            // +10000 moves forward and skipBackward's -10000 moves back.
            if(seekBarValue < 1 || ((videoCurrentPosition + timeMili)) > getDuration())
            {
                return;
            }

            // The target is clamped to 0. For example, with the position at 4000 ms and timeMili
            // -10000, it seeks to 0.
            if ((videoCurrentPosition+timeMili) < 0)
            {
                mNativeControls.getProgressBar().setProgress(0);
                seekToTime(0);
            }
            else
            {

                mNativeControls.getProgressBar().setProgress(videoCurrentPosition + timeMili);
                seekToTime(videoCurrentPosition + timeMili);
            }
        }
    }

    @Override
    public void callbackStopBlockNotify() {
        // Forwarded to the blockable reporter taken from the activity in step 1, so step 1 must
        // have run before the player reports.
        mReporter.blockEvents();
    }

    @Override
    public boolean callbackIsLiveTV() {
        return false;
    }

    @Override
    public void callbackReport(Integer type, String assetId, String value, String assetInstId, int fromPosition, int upToPosition){
        // Every event is queued with the downloaded flag, so the reporter can tell offline
        // playback apart.
        mReporter.addEventToQueue(type, assetId, value, assetInstId, fromPosition, upToPosition, mIsDownloadedAsset);
    }

    @Override
    public void callbackOpenResumePlaybackDialog() {

    }

    @Override
    public void pinchDetected(){
        pinchEndControl();
    }

    @Override
    public void zoomDetected(){
        zoomEndControl();
    }

    @Override
    public void handleCommonCommunicationError(CommonError e, Resources resources) {
        // The error is shown with the activity's resources; the resources argument is not read.
        ErrMessageHandler.handleCommonError(activity, e, activity.getResources());
    }

    @Override
    public void callbackShowGeneralNotfication(ResponseItem item, Resources r) {
        // As above, the passed resources are not read and the activity's are used.
        NotificationManager.showGeneralNotfication(item, activity.getResources());
    }

    @Override
    public void callbackSubtitleDialogOpen(ArrayList<Language> langs){
        //not supported
    }

    @Override
    public GenericInterface getPlayoutInterface() {
        // Every playout call of this player goes through the SDK's SRTL interface, which
        // sendImplicitBmark also uses.
        return PlayoutSdk.getSrtlInterface();
    }

    @Override
    public void resetLocale() {
        if(activity == null)
            return;
    }

    @Override
    public boolean callbackIsTimeshited() {
        return false;
    }

    @Override
    public void callbackActivityFinish(boolean mAfterError) {
        Logger.e(TAG, "callbackActivityFinish");
        // The error flag only ever becomes true here: an earlier true stays true when false is
        // passed. Afterwards the player returns to preview and the fragment is asked to close it.
        this.mAfterError = mAfterError || this.mAfterError;
        switchToPreview();
        mPlayerToFragmentInterface.onPlayerClose();
    }

    /**
     * Set by onCompletion; start checks it to rebuild the media player, and switchToPreview closes
     * the player on tablets when it is set.
     */
    private boolean playerCompleted = false;

    //media players can signal completion after error 100 while recovering;
    //this must not be passed to the ui
    private boolean error100Appears = false;
    /**
     * Position saved when error 100 occurs; onPrepared seeks to it after the source has been
     * reloaded.
     */
    private int error100position = 0;

    /**
     * A completion signalled while recovering from error 100 is ignored. Otherwise bar handling
     * stops and play/pause shows paused; in full screen either watch time ends the session or the
     * recommendation overlay may replace the base completion handling.
     */
    @Override
    public void onCompletion() {
       if(error100Appears){
            Logger.e(TAG, "onCompletion ignored because err 100");
        }
        else {
            Logger.e(TAG, "onCompletion");
            Logger.e(TAG, "onCompletion stop event called here");
            playerCompleted = true;
            stopHandlingOfSystemBars();
            ((NativePlayerControlsInterfaceSRTL)mNativeControls).setPlayPauseState(false);
            if (isFullScreen()) {
                WatchTimeManager instance = WatchTimeManager.getInstance((MainActivity) activity, this);
                // When watching is no longer allowed, the watch-time tracking is ended and the
                // base completion handling runs.
                if(!instance.isAbleToWatchVideo(false, false)) {
                    WatchTimeManager.getInstance(mActivity, this).onDestroy();
                    super.onCompletion();
                } else if (NotificationManager.getCurrentActivity() != null) {
                    boolean showRecom = true;
                    // Recommendations are suppressed for a pre-school child unless assetType is 3,
                    // in offline mode, and for assetType 9; suppressed cases fall back to the base
                    // completion handling.
                    if (FragmentNavigationManager.isCurrentUserPreSchoolChild() && assetType != 3
                            || mActivity.getNavigationManager().isOfflineMode()) {
                        showRecom = false;
                    }

                    if (assetType == 9) {
                        showRecom = false;
                    }

                    if (showRecom)
                        showRecommendationOverlay();
                    else
                        super.onCompletion();
                }
            } else {
                super.onCompletion();
            }
        }
    }

    private void showRecommendationOverlay() {
        if(!isPlayerNull()){
            // The player is cleaned and the position timer stopped, so nothing keeps updating
            // behind the overlay.
            cleanPlayer();
        }
        stopPositionTimer();

        Logger.e(TAG, "assId: " + assetId + ", assType: " + assetType);
        mRecommendationContainer = (ViewGroup) mRoot.findViewById(R.id.player_recommendation_container);
        if (mRecommendationContainer != null){
            // Touches on the video frame are consumed so gestures cannot act on the cleaned player
            // while the overlay is up.
            mVideoLayout.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consume any touch event (do not do anything)
                    return true;
                }
            });
            mRecommendationContainer.setVisibility(View.VISIBLE);
            // The navigation manager gets this player, so the overlay can call back into it, for
            // example to start again.
            mActivity.getNavigationManager().showRecommendationOverlay(assetId, assetType, this);
        }
    }

    public PlayerToFragmentInterface getPlayerToFragmentInterface() {
        return mPlayerToFragmentInterface;
    }

    /**
     * Safe to call before any overlay was shown, because the container is looked up only by
     * showRecommendationOverlay.
     */
    private void hideRecommendationOverlay() {
        if (mRecommendationContainer != null)
            mRecommendationContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean onError(String what, String extra) {
        // Codes that do not parse keep -1 and go to the base handling. Both are parsed in one try,
        // so if extra fails, what keeps its parsed value while extra stays -1.
        int codeWhat = -1;
        int codeExtra = -1;

        try {
            codeWhat = Integer.parseInt(what);
            codeExtra = Integer.parseInt(extra);
        } catch (Exception e) {
        }


        // Error 100 with extra 0 is recovered by reloading the same URL: the last non-zero valid
        // position is saved, the source is prepared again, and the flag makes onCompletion ignore
        // completions until onPrepared clears it.
        if (codeWhat == 100 && codeExtra == 0) {
            error100Appears = true;

            error100position = getLastNonZeroValidPosition();

            Logger.log(activity + TAG, "TRY TO CONTINUE from " + error100position);
            setDataSource(assetUrl);
            prepareAsync();
            return false;
        } else {
            return super.onError(what, extra);
        }
    }

    /**
     * After the base preparation, a recovery in progress seeks back to the saved position and ends
     * the recovery state.
     */
    @Override
    public void onPrepared() {
        super.onPrepared();
        if(error100Appears){
            seekTo(error100position);
            error100Appears = false;
        }
    }

    /**
     * Only streamed assets outside offline mode are checked. When offline, error 9999 goes through
     * onError to the base handling; a small-child player is then closed and false returned,
     * otherwise a network message is shown, the activity finished and true returned.
     */
    @Override
    protected boolean checkInternetConnection() {
        boolean checkErrorResult = false;

        if(!mIsDownloadedAsset && !MainActivity.isOfflineMode())
        {
            if(mActivity != null && mActivity.getNavigationManager() != null && !FragmentNavigationManager.isOnline(mActivity))
            {
                onError("9999", "0");

                if(mIsSmallSchild)
                {
                    mPlayerToFragmentInterface.onPlayerClose();
                }
                else
                {
                    ErrMessageHandler.showNetworkMessage(mActivity);
                    activityFinish();
                    checkErrorResult = true;
                }
            }
        }

        return checkErrorResult;
    }

    /**
     * Installed by hideSystemBar(true). With trySVECode set, only visibility 0, meaning both bars
     * shown, does work: it recomputes the control offsets.
     */
    class UiSystemVisibilityChange implements View.OnSystemUiVisibilityChangeListener{
        @Override
        public void onSystemUiVisibilityChange(int visibility) {

            Logger.d("UI_SYSTEM_VISIBILITY", ""+ visibility);
            // First, check that the activity is still running and if controls buttons have initialized views
            if(mActivity != null && mActivity.getWindow() != null && mActivity.getWindow().getDecorView() != null && lVMXControls != null) {
                if (Build.VERSION.SDK_INT < 16)
                    Logger.d("UI_SYSTEM_VISIBILITY", "NO SUPPORT FOR <16");
                else {
                    if (!trySVECode) {
                        // The value 6 equals SYSTEM_UI_FLAG_HIDE_NAVIGATION (2) plus
                        // SYSTEM_UI_FLAG_FULLSCREEN (4), so this branch runs when both bars are
                        // hidden.
                        if (visibility == 6) {
                            if (screenHeightAfterBarHide == 0)
                                screenHeightAfterBarHide = mActivity.getWindow().getDecorView().getHeight();

                            if (screenWidthAfterBarHide == 0)
                                screenWidthAfterBarHide = mActivity.getWindow().getDecorView().getWidth();

                            //on tablet bouncing system bar messes up our screen height
                            if (screenHeightAfterBarHide < screenHeightBeforeBarHide)
                                screenHeightAfterBarHide = 0;

                            //on tablet bouncing system bar messes up our screen width
                            if (screenWidthAfterBarHide < screenWidthBeforeBarHide)
                                screenWidthAfterBarHide = 0;
                        }
                        if (visibility == 0) {
                            if (screenHeightBeforeBarHide == 0)
                                screenHeightBeforeBarHide = mActivity.getWindow().getDecorView().getHeight();

                            if (screenWidthBeforeBarHide == 0)
                                screenWidthBeforeBarHide = mActivity.getWindow().getDecorView().getWidth();

                            lVMXControls.showControls(true);
                        }

                        Logger.d("UI_SYSTEM_VISIBILITY", "HB:" + screenHeightBeforeBarHide
                                + " HA:" + screenHeightAfterBarHide
                                + " WB:" + screenWidthBeforeBarHide
                                + " WA:" + screenWidthAfterBarHide);

                        // The offset is the size gained by hiding the bars; for example, a height
                        // of 720 before and 800 after gives a bottom offset of 80. A value of 0 on
                        // either side means not yet measured and skips the update.
                        if (screenHeightBeforeBarHide != 0 && screenHeightAfterBarHide != 0)
                            lVMXControls.setControlsBottomOfset(screenHeightAfterBarHide - screenHeightBeforeBarHide);

                        if (screenWidthBeforeBarHide != 0 && screenWidthAfterBarHide != 0)
                            lVMXControls.setControlsRightOfset(screenWidthAfterBarHide - screenWidthBeforeBarHide);
                    } else {
                        if (visibility == 6) {

                        } else if (visibility == 0) {

                            setupControlsOffsets();
                        }
                    }
                }
            }
        }
    }

    /**
     * When the controls hide in full screen, the bars are hidden again with the same flags
     * hideSystemBar uses; showing the controls leaves the bars to the system. Outside full screen,
     * with trySVECode set, offsets are reset to zero.
     */
    class PlayerControlsVisibilityNotifier implements NativePlayerControlsInterfaceSRTL.NotifyControlsShown{

        @Override
        public void controlsShown(boolean isShown) {

            Logger.d("UI_SYSTEM_VISIBILITY", "Controls visibility: " + isShown);
            if (Build.VERSION.SDK_INT < 16)
                Logger.d("UI_SYSTEM_VISIBILITY", "NO SUPPORT FOR <16");
            else {
                if (isFullScreen()) {
                    //only in fullscreen we hide system bar
                    if (!isShown) {
                        // First, check that the activity is still running
                        if(mActivity != null && mActivity.getWindow() != null && mActivity.getWindow().getDecorView() != null)
                            mActivity.getWindow().getDecorView().setSystemUiVisibility(
                                    // full screen || ...
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            );
                    }
                }
                else
                {
                    //only for experimental variation
                    if(trySVECode)
                        lVMXControls.setControlsOffsets(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Runs on every layout pass of the top layout while registered; alignLayoutToView's change
     * check keeps it from applying the same params again.
     */
    class GlobalListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            if (mFullScreen) {
                if(mTopScreenLayout != null)
                    alignLayoutToView((ViewGroup) mTopScreenLayout.getParent(), (ViewGroup) mTopScreenLayout.getParent());
            } else {
                alignLayoutToView(mLayoutAlignmentView, mAlignmentView);
            }
        }
    }

    /**
     * Decor view sizes recorded around hiding the bars; 0 means not yet recorded, and offsets are
     * only computed once both sides are non-zero.
     */
    private int screenHeightBeforeBarHide = 0;
    private int screenHeightAfterBarHide = 0;

    private int screenWidthBeforeBarHide = 0;
    private int screenWidthAfterBarHide = 0;

    /**
     * Visible-frame top recorded while the bars were shown and used as the controls' top offset; 0
     * makes setupControlsOffsets read the current frame instead.
     */
    private int screenTopBeforeBarHide = 0;

    /**
     * A single instance, so removeGlobalListener can remove the same listener setGlobalListener
     * added.
     */
    private GlobalListener mGlobalListener = new GlobalListener();

    @Override
    public boolean shouldSendHeartbeat() {
        // Heartbeats are sent only while the app is not in offline mode.
        return !MainActivity.isOfflineMode();
    }

    public void sendImplicitBmark() {
        // Bookmarks only when playback has started and at least 10000 ms remain; at 600000 ms of
        // 605000 nothing is sent. The position is read again inside the thread and sent in whole
        // seconds, so 61500 ms becomes "61".
        if (getCurrentPosition() > 0 && getDuration() - getCurrentPosition() >= 10000) {
            // The request runs on a new thread, since it is called during onDestroy; a CommonError
            // is only printed, so a failed bookmark does not stop teardown.
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        PlayoutSdk.getSrtlInterface().createBookmark(activity, PlayoutSdk.getSrtlInterface().createPostXMLCreateBookmark(assetId, assetType, "de", "" + (getCurrentPosition() / 1000), false));
                    } catch (CommonError e) {
                        e.printStackTrace();
                    }
                }
            };
            t.start();
        }
    }

}
