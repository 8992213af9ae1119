package siemens.wvlib;

import android.app.Activity;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.siemens.components.tools.datamodel.TimePointItem;
import com.siemens.components.tools.general.Logger;
import com.siemens.components.ui.widgets.BidirectionalProgressBar;
import com.siemens.playoutsdk.datamodel.assets.AssetInstanceItem;
import com.siemens.playoutsdk.managers.ServiceManager;
import com.siemens.playoutsdk.player.TimerHider;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/***
 * Class extends NativePlayer. It combines most common gui behaviour.<br/>
 * <br/>
 * Extended features are:<br/>
 * <ul>
 * <li>setting up gui by implementing controls from NativePlayerControlsInterface and bind it in preSetupPlayerStep2 </li>
 * <li>handling gesture  by implementing behavior from NativePlayerGesturesInterface and bind it in preSetupPlayerStep2 </li>
 * <li>handling and synchronizing hiders of warnings (values change warnings, media control show/hide)</li>
 * <li>handling pinch and zoom</li>
 * <li>handling gui progress bar (duration, current position, info of pause etc)</li>
 * <li>handling most important events of player core</li>
 * </ul>
 */
public abstract class NativePlayerExtended extends NativePlayer implements GestureDetector.OnGestureListener, TimerHider.ITimerHider {
	private static final String TAG = NativePlayerExtended.class.getSimpleName();
	
	//gestures 
	public GestureDetector gestureScanner;
	public ScaleGestureDetector scaleGestureScanner;
	public int light_value=0;	// light intensity
	public int volume_counter=0;//volume
	public boolean seek_bar_editing=false; //seek bar focused
	public boolean seekable = true; //some control types does not allows to scroll (like live tv)
	public int controlsType;
	
	//preset
	public long mTimestamp; //resume position, applied once the player is prepared
	
	//pause after init
	public boolean pauseAfterInit=false;
	public boolean playerAfterError=false;
	
	// gui
	public ViewGroup parentContainer;
	// hider managers
	public TimerHider mVolumeHider;
	public TimerHider mBrightnessHider;	
	public TimerHider mControlsHider;
	public TimerHider mControlsPreviewHider;
	
	// handlers for guihandling
	public NativePlayerControlsInterface mNativeControls;
	public  NativePlayerGesturesInterface mNativeGestures;
	
	public NativePlayerGuiIDs mNativePlayerGuidIDs;
	//instances data
	protected String mAssetName="";
	
	/**set list of instances available for playing (to show current asset in seekbar)
	 * necessity of setting timestamp and other properties are up to child.
	 */
	public ArrayList<AssetInstanceItem> mInstances;
	/**increamental bookmarks list
	 * necessity of setting timestamp and other properties are up to child.
	 */
	public ArrayList<TimePointItem> mBmarks;
	
	//finish detector settings
		private int FINISH_TIME_TOLERANCE = 2000; // value of position before the end
	    private int FINISH_COUNTER_LIMIT = 10; // how many stops before it will be treated as eof
	    private int mFinishCounter = 0; //incremental counter
	    private int mLastFinishValue = 0; // check if changed

	    // seek accuracy and duration statistics
	    Boolean isSeeking = false;
	    int isSeekingTo = 0;
	    int isSeekingCount = 0;
	    long isSeekingTimeTotal = 0;
	    long isSeekingStartTime = 0;
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	
	/**Timer with task running every 500ms reading position and pushing to gui.
	 * Also detects the end of playback when the position stops moving near the end.
	 */
	Timer positionTimer;
	class PositionTask extends TimerTask {
		@Override
		public void run() {
			activity.runOnUiThread(new Runnable() {
				
				
				@Override
				public void run() {
					// Runs on the UI thread every 500 ms after a 1000 ms delay; position reads 0
					// until the player exists and the duration is known.
					int pos = getCurrentPosition();
					
					// finish detector
					if (duration_discovered && (getDuration() - FINISH_TIME_TOLERANCE) < pos) {
						Logger.d(TAG, "close to end");
						if (pos != mLastFinishValue) {
							Logger.d(TAG, "close to end position: " + pos);
							mLastFinishValue = pos;
							mFinishCounter = 0;
						} else {
							mFinishCounter++;
							Logger.d(TAG, "close to end counter: " + mFinishCounter);
							// The counter is reset after firing, so onCompletion() is called once
							// per full run of frozen ticks near the end.
							if (mFinishCounter >= FINISH_COUNTER_LIMIT) {
								Logger.d(TAG, "close to end FINISH");
								mFinishCounter = 0;
								onCompletion();
							}
						}
					}
					
					// position, debug info and seek bar are only updated while checkInternetConnection() reports false
					if (!checkInternetConnection()) {
						setLastValidPosition(pos);
						
						//accuracy of seeking: 2 sec tolerance
						if (isSeeking && getLastValidPosition() != isSeekingTo) {
							if (getLastValidPosition() + 2000 < isSeekingTo) {
								Logger.log(activity+TAG, "INACCURATE SEEK, missed by "+
										(isSeekingTo-getLastValidPosition()));
								if (ServiceManager.isDebug && activity!=null) {
									Toast.makeText(activity, "INACCURATE SEEK, missed by "+
											(isSeekingTo-getLastValidPosition()), Toast.LENGTH_LONG).show();
								}
							}
							isSeeking = false;
							isSeekingCount++;
							Logger.log(activity+TAG, "DURATION of seek: "+
									(System.currentTimeMillis() - isSeekingStartTime));
							isSeekingTimeTotal += (System.currentTimeMillis() - isSeekingStartTime);
							Logger.log(activity+TAG, "AVERAGE TIME of " + isSeekingCount +
									" seek(s): " + (isSeekingTimeTotal/isSeekingCount));
							if(isPlaying()){
								notifyResume();
							}
						}
						//show debug info
						if(rootLayout==null){
							Logger.log(TAG, "PositionTask - Layout has been destroid -> task will be skipped");
							return;
						}
						if (ServiceManager.isDebug){
							TextView text1, text3, text4;
							text1 = (TextView)parentContainer.findViewById(mNativePlayerGuidIDs.debugInfoId1);
							text3 = (TextView)parentContainer.findViewById(mNativePlayerGuidIDs.debugInfoId3);
							text4 = (TextView)parentContainer.findViewById(mNativePlayerGuidIDs.debugInfoId4);
							if (!isPlayerNull() && text1 != null ){
								text1.setText("Track ID: N/A");
							}		
							// CONTROLS_NO and CONTROLS_EPG_TIMESHIFT fall to default and leave the
							// type label unchanged.
							switch (controlsType) {
								case NativePlayerControlsInterface.CONTROLS_CATCHUP: {
									if (text3 != null)
										text3.setText("Type: Catchup");
									break;
								}
								case NativePlayerControlsInterface.CONTROLS_EPG: {
									if (text3 != null)
										text3.setText("Type: LiveTV");
									break;
								}
								case NativePlayerControlsInterface.CONTROLS_LOCALTS: {
									if (text3 != null)
										text3.setText("Type: LocalTimeshift");
									break;
								}
								case NativePlayerControlsInterface.CONTROLS_VOD: {
									if (text3 != null)
										text3.setText("Type: VOD");
									break;
								}
								case NativePlayerControlsInterface.CONTROLS_VOD_BMARK: {
									if (text3 != null)
										text3.setText("Type: VOD");
									break;
								}
								case NativePlayerControlsInterface.CONTROLS_AUDIO: {
									if (text3 != null)
										text3.setText("Type: AUDIO");
									break;
								}
								default:{
									break;
								}
							}
						    	
						    if (text4 != null)
						    	text4.setText("OS: "+Build.VERSION.RELEASE);
						}
						

						// both live and vod have seek bar
						if (duration_discovered) {
							// Only VOD, bookmarked VOD and audio drive the seek bar from the
							// position; other control types leave it alone.
							if (controlsType == NativePlayerControlsInterface.CONTROLS_VOD 
									|| controlsType == NativePlayerControlsInterface.CONTROLS_VOD_BMARK 
									|| controlsType == NativePlayerControlsInterface.CONTROLS_AUDIO) {
								// Skipped while the user drags the bar so the tick does not
								// overwrite the thumb position.
								if (!seek_bar_editing) {
									SeekBar seek_bar;
									seek_bar = (SeekBar)parentContainer.findViewById(mNativePlayerGuidIDs.bidirectionalProgressBarId);
									if (seek_bar != null) {
										if (!isPlayerNull()) {
											seek_bar.setProgress(pos);
										} else
											seek_bar.setProgress(0); // no player, reset the bar
									}
								}
							} 
							
							// audio chapter handling
							if (controlsType == NativePlayerControlsInterface.CONTROLS_AUDIO) {
								mNativeControls.handleAudioChapterOnPositionChange(pos);
							}
						}
						else {
							// Duration not known yet: retried every tick until the player reports
							// a non-zero duration.
							setDuration();
						}
					}
					
					
				}
			});
			
		}
	}
	
	
	/*----------------------------------------------------*/
	
	/**default constructor
	 * 
	 */
	public NativePlayerExtended() {
		// preset
		super();
	}
	
	/**constructor taking asset name, resume timestamp, instances and bookmarks from init data.
	 * Bookmark timestamps are converted from seconds to milliseconds.
	 */
	public NativePlayerExtended(UniPlayerInitData initData) {
		// Fields stay at their defaults when initData is null.
		super(initData);
		if (initData != null) {
			mAssetName = initData.assetName;
			// Stored as given from timestampSeconds, then passed to seekToTime() as milliseconds
			// in resumeDialogRightClick().
			mTimestamp = initData.timestampSeconds;
			mInstances = initData.instances;
			if (initData.bmarks == null) {
				// A null bookmark list is replaced on initData itself, so mBmarks is never null
				// after this constructor with non-null initData.
				initData.bmarks = new ArrayList<>();
			}
			mBmarks = initData.bmarks;
			for (TimePointItem bMark : mBmarks) {
				// Converts in place on the shared items: 90 becomes 90000. Passing the same
				// initData to a second constructor would multiply again.
				bMark.set_timestamp(bMark.get_timestamp() * 1000L);
			}
		}
	}
	
	public boolean isDuration_discovered() {
		return duration_discovered;
	}
	
	public void setDuration_discovered(boolean b) {
		duration_discovered =b;
	}
	
	
	public boolean isSeekable() {
		return seekable;
	}
	public void setSeekable(boolean seekable) {
		this.seekable = seekable;
	}
	
	public boolean isSeek_bar_editing() {
		return seek_bar_editing;
	}
	public void setSeek_bar_editing(boolean seek_bar_editing) {
		this.seek_bar_editing = seek_bar_editing;
	}
	/** used only in handler classes of nativeplayerextended, on other place only if hider should be modified
	 * @return
	 */
	public TimerHider getmVolumeHider() {
		return mVolumeHider;
	}
	/** used only in handler classes of nativeplayerextended, on other place only if hider should be modified
	 * @return
	 */
	public TimerHider getmBrightnessHider() {
		return mBrightnessHider;
	}
	/** used only in handler classes of nativeplayerextended, on other place only if hider should be modified
	 * @return
	 */
	public TimerHider getmControlsHider() {
		return mControlsHider;
	}
	
	
	public int getLight_value() {
		return light_value;
	}

	public void setLight_value(int light_value) {
		this.light_value = light_value;
	}
	public void preSetupPlayerStep1(Activity thisActivity) {
		super.preSetupPlayerStep1(thisActivity);
	}
	
	/** method will init playerGuiIds and player specific interfaces for handling custom gestures and controls
	 * @param controlsType | NativePlayerExtended.NativePlayerControlsInterface.CONTROLS_VOD (type of controls)
	 * @param lNativePlayerControls | playerControls interface (containing control-related listeners) 
	 * @param lNativePlayerGestures | gesture class (triggers handler's methods)
	 * @param lNativePlayerGuidIDs | ids of controls in layout
	 */
	public void preSetupPlayerStep2(
			int controlsType, NativePlayerControlsInterface lNativePlayerControls, NativePlayerGesturesInterface lNativePlayerGestures, NativePlayerGuiIDs lNativePlayerGuidIDs) {
		// Must run before preSetupPlayerStep3, which reads the ids and calls preSetup on both
		// handlers.
		this.controlsType = controlsType;
		mNativePlayerGuidIDs = lNativePlayerGuidIDs;
		mNativeControls = lNativePlayerControls;
		mNativeGestures = lNativePlayerGestures;
	}

	@Override
	public void preSetupPlayerStep3(int idLayout, ViewGroup layoutInflateTarget){
		// Clears the target so the inflated layout does not stack on earlier views.
		layoutInflateTarget.removeAllViews();
		
		//inflate player layout
		super.preSetupPlayerStep3(idLayout, layoutInflateTarget);
		if(mSurfaceVideoView==null){
			// No video surface after inflating: the activity is finished and no hiders or handlers
			// are set up, so later calls that use them will fail.
			activityFinish();
			return;
		}
		parentContainer = (ViewGroup) activity.findViewById(mIdPlayerInflate);
		
		scaleGestureScanner = new ScaleGestureDetector(activity, new MySimpleOnScaleGestureListener(this));
		gestureScanner = new GestureDetector(activity, this);
		// hiders
		mVolumeHider = new TimerHider(activity, parentContainer.findViewById(mNativePlayerGuidIDs.volumeId), 2000);
		mBrightnessHider = new TimerHider(activity,parentContainer.findViewById(mNativePlayerGuidIDs.brightnessId), 2000);
		mControlsHider = new TimerHider(activity,parentContainer.findViewById(mNativePlayerGuidIDs.playerControlsFrameId), 4000);
		mControlsPreviewHider = new TimerHider(activity,parentContainer.findViewById(mNativePlayerGuidIDs.playerPreviewControlsFrameId), 4000);
		
		// Only the control hiders report back through onHideView(); volume and brightness hide
		// silently.
		mControlsHider.setCallback(this);
		mControlsPreviewHider.setCallback(this);
		
		// controls and gestures by interface
		Logger.log(TAG, "debug1");
		mNativeControls.preSetup(activity, parentContainer, this);
		mNativeGestures.preSetup(activity, parentContainer, this);
	}
	
	
	
	public boolean isPaused(){
		Logger.log(TAG,"OnPause");
		ToggleButton play_pause = (ToggleButton) parentContainer.findViewById(mNativePlayerGuidIDs.playPauseButtonId);
		if(play_pause!=null){
			// Derived from the toggle state, not from the player; false when the button is missing
			// from the layout.
			return !play_pause.isChecked();
		}
		return false;
	}
	public void pause(){
		Logger.log(TAG,"OnPause");
		ToggleButton play_pause = (ToggleButton) parentContainer.findViewById(mNativePlayerGuidIDs.playPauseButtonId);
		if(play_pause!=null)
		play_pause.setChecked(false);
		super.pauseStream();
	}
	@Override
	public void start(boolean isResumeStart){
		Logger.log(TAG,"OnResume");
		ToggleButton play_pause = (ToggleButton) parentContainer.findViewById(mNativePlayerGuidIDs.playPauseButtonId);
		if(play_pause!=null)
		play_pause.setChecked(true);
		super.start(isResumeStart);	
	}
	@Override
	public void onDestroy(){
		Logger.log(TAG,"onDestroy");
		stopPositionTimer();
		// The hiders are null when preSetupPlayerStep3 did not complete.
		if (mVolumeHider != null) {
			mVolumeHider.stopPositionTimer();
			mBrightnessHider.stopPositionTimer();
			mControlsHider.stopPositionTimer();
			mControlsPreviewHider.stopPositionTimer();
		}
		super.onDestroy();
		
	}
	
	/**callback from each hiders in hidden state
	 * 
	 */
	public void onHideView() {
		mNativeControls.onHideView();
	}
	
	/**
	 * Hides the loading indicator, sets up duration and position timer,
	 * applies the resume position and a pending pause.
	 */
	@Override
	public void onPrepared() {
		Logger.log(TAG,"onPrepared");
		mNativeControls.hideErrorBackground();
		View loadingIndicator;
		loadingIndicator = parentContainer.findViewById(mNativePlayerGuidIDs.progressLoadingIndicatorId);
		if (loadingIndicator != null) // we need to hide loading indication (swirly)
			loadingIndicator.setVisibility(View.GONE);
		setDuration();
		//start timer if not started or changed due to change of content
		
		startPositionTimer();
		mNativeControls.setPlayPauseState(true);
		
		super.onPrepared();
		// A positive resume position is applied at once without a dialog and then cleared, so it
		// is used only once.
		if (mTimestamp > 0) {
			Logger.log(TAG, "onPrepared mTimestamp=" + mTimestamp);
			resumeDialogRightClick();
		}
		
		// Pause is applied after the resume seek and cleared so it happens only for this
		// preparation.
		if (pauseAfterInit) {
			pauseAfterInit = false;
			pause();
		}
		Logger.log(TAG,"onPrepared end");
	}
	
	public void resumeDialogRightClick() {
		mNativeControls.setPlayPauseState(true);
		seekToTime((int) mTimestamp);
		// Cleared so a later onPrepared does not seek again.
		mTimestamp = 0;
	}
	public void resumeDialogLeftClick() {
		mNativeControls.setPlayPauseState(true);
		mTimestamp = 0;
	}
	@Override
	public boolean onInfo(int what, int extra) {
		
		return super.onInfo(what, extra);
	}
	
	@Override
	public void onSeekComplete() {
		
		Logger.log(TAG,"onSeekComplete");
		
	}
	
	
	@Override
	public boolean onError(String what, String extra) {
		playerAfterError=true;
		// Calling the standard listener.
		return super.onError(what, extra);
	}
	
	@Override
	public void onCompletion() {
		Logger.log(TAG,"onCompletion");
		
		Logger.log(TAG,"onCompletion stop event called here");
		super.onCompletion();
	}
	
	/*----------------------------------------------------*/
	
	/***
	 * Restarts the position timer. Stop it when not playing or when destroying the player.
	 */
	void startPositionTimer() {
		Logger.log(" startPositionTimer() ");
		if (positionTimer != null) {
			positionTimer.cancel();
		}
		positionTimer = new Timer();
		// Cancel-then-create because a cancelled Timer cannot be rescheduled; first run after 1000
		// ms, then every 500 ms.
		positionTimer.scheduleAtFixedRate(new PositionTask(), 1000, 500);
	}
	
	protected void stopPositionTimer() {
		Logger.log(" stopPositionTimer() ");
	    if (positionTimer != null) {
	    	Logger.log(" stopPositionTimer() cancel done");
	        positionTimer.cancel();
	        // Nulled so a repeated stop is a no-op.
	        positionTimer = null;
	    }
	}
	
	private void setDuration() {
		if (!duration_discovered) {
			// A zero duration means the stream has not reported one yet; duration_discovered stays
			// false and the position timer retries.
			if (!isPlayerNull() && getDuration()!=0) {
				Logger.log(TAG, "setDuration ");
				Logger.log(TAG, "setDuration value = "+getDuration());
					mNativeControls.setupDuration(getDuration(), super.getCurrentPosition());
				
				duration_discovered = true;
			} else {
				Logger.log(TAG, "setDuration - no duration yet");
			}
		}
	}
	/*----------------------------------------------------*/
	/** seeks and records the seek target and start time for accuracy and duration tracking.
	 */
	@Override
	public void seekToTime(int miliseconds){
		Logger.log(activity+TAG,"start");
		super.seekToTime(miliseconds);
		// Flags set after the seek call start the accuracy and timing measurement read by
		// PositionTask.
		isSeeking = true;
		isSeekingTo = miliseconds;
		isSeekingStartTime = System.currentTimeMillis();
	}
	
	@Override
	public int getCurrentPosition() {
		return (!isPlayerNull() && duration_discovered) ? super.getCurrentPosition() : 0;//0 until player and duration are ready
	}
	
	/*----------------------------------------------------*/
	
	public boolean onDown(MotionEvent e)
	{
		return mNativeGestures.onDown(e);
	}
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return mNativeGestures.onFling(e1, e2, velocityX, velocityY);
	}
	public void onLongPress(MotionEvent e)
	{
		mNativeGestures.onLongPress(e);
	}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return mNativeGestures.onScroll(e1, e2, distanceX, distanceY, seekable);
	}
	public void onShowPress(MotionEvent e)
	{
 
		mNativeGestures.onShowPress(e);
	}
	/** method is override to handle tap on screne
	 * 
	 * @param e
	 * @return true -> if event was consumed by children, otherwise false to give parent to consume
	 */
	public boolean onSingleTapUp(MotionEvent e){
		// Every tap restarts the matching hider's countdown so shown controls auto-hide after 4000
		// ms.
		mNativeControls.hideOrShowAllControls();
		if (mNativeControls.isPreviewControls()) {
			mControlsPreviewHider.startPositionTimer();
		} else {
			mControlsHider.startPositionTimer();
		}
		return mNativeGestures.onSingleTapUp(e);
	}
	
	
	//ABTRACT
	
	protected abstract boolean checkInternetConnection();
	protected void zoomEndControl() {
	}
	protected void pinchEndControl() {
	}
	
	/*----------------------------------------------------*/
	
	public class MySimpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		NativePlayerExtended mNativePlayer;
		float startScale =0;
		float endScale =0;
		
		public MySimpleOnScaleGestureListener(
				NativePlayerExtended nativePlayer) {
			mNativePlayer = nativePlayer;
		}
		
		@Override
	   	public boolean onScale(ScaleGestureDetector detector) {
			return true;
	   	}
		
		@Override
	   	public boolean onScaleBegin(ScaleGestureDetector detector) {
			startScale=detector.getCurrentSpan();
			Logger.log(TAG +"onScaleBegin", "scale = " + startScale);
	   	    return true;
	   	}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

			Logger.log(TAG +"onScaleEnd", "Pinch Dection");
			endScale=detector.getCurrentSpan();
			Logger.log(TAG +"onScaleBegin", "scale = " + endScale);
			// Compares finger span at start and end: a shrinking span counts as pinch, a growing
			// one as zoom, an equal span as neither.
			if (startScale > endScale){
				//pinch detection
				Logger.log("onScaleEnd", "Pinch Dection");
				mNativePlayerInterface.pinchDetected();
			}
			else if(startScale < endScale){
				Logger.log("onScaleEnd", "Zoom Dection");
				mNativePlayerInterface.zoomDetected();
			}
		}
		
	}
	public interface NativePlayerGesturesInterface{
		void preSetup(Activity thisActivity, ViewGroup parentContainer, NativePlayerExtended nativePlayerExtended);
		boolean onDown(MotionEvent e);
		boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY);
		void onLongPress(MotionEvent e);
		boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY, boolean seekable);
		void onShowPress(MotionEvent e);
		boolean onSingleTapUp(MotionEvent e);
		void handleScrollFinished();
		boolean ismIsScrolling();
		void setmIsScrolling(boolean mIsScrolling);
	}
	public interface NativePlayerControlsInterface {
		/**
		 * Values read by controlsType in PositionTask to choose seek bar and debug label
		 * behaviour.
		 */
		int CONTROLS_NO = 0;
		int CONTROLS_VOD = 1;
		int CONTROLS_VOD_BMARK = 2;
		int CONTROLS_EPG = 3;
		int CONTROLS_EPG_TIMESHIFT = 4;
		int CONTROLS_CATCHUP = 5;
		int CONTROLS_LOCALTS = 6;
		int CONTROLS_AUDIO = 7;
		
		void preSetup(Activity thisActivity, ViewGroup parentContainer, NativePlayerExtended nativePlayerExtended);
		void hideOrShowAllControls();
		boolean isPreviewControls();
		BidirectionalProgressBar getProgressBar();
		void showErrorBackground();
		void hideErrorBackground();
		void updateSoundBarProgress();
		void changeSoundBarProperties(boolean isConnected);
		boolean handleTouchEvent(View v, MotionEvent event);
		void onHideView();
		void setPlayPauseState(boolean isPlaying);
		void handleAudioChapterOnPositionChange(int position);
		void setupDuration(int duration, int currentPosition);
		void updateDuration(int duration, int currentPosition);
		void hideAllControls();
		void setupFullscreen();
		
	}

}
