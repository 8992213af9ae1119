/*
 * Turns touch drags on the video area into player actions: a mostly horizontal drag seeks, and a
 * vertical drag in the left or right quarter of the screen changes brightness or volume. onDown
 * rejects touches outside the video's parent view and records the starting volume. The first
 * onScroll of a drag fixes scrollType, and later onScroll calls keep that mode.
 * handleScrollFinished ends the drag: a seek is committed to the seek bar's progress and may
 * resume playback, volume or brightness start their hide timers, and scrollType returns to 0.
 * Overlay visibility changes are posted through runOnUiThread.
 */
package de.welribex.vod.player;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.siemens.components.tools.general.Logger;
import com.siemens.components.ui.widgets.BidirectionalProgressBar;
import com.siemens.playoutsdk.general.TimeToStringConverter;

import de.welribex.vod.R;

import siemens.wvlib.NativePlayerExtended;

public class SRTLPlayerGestures implements NativePlayerExtended.NativePlayerGesturesInterface {

	private static final String TAG = "VMXPlayerGestures";
	/**
	 * Pixels of vertical drag per volume step: onDown stores volume × 15 and onScroll divides
	 * back, so dragging up 30 px from volume 4 (60 px) gives 90 / 15 = 6.
	 */
	private static final int VOLUME_TO_PX = 15;
	
	private NativePlayerExtended mPlayer = null;
	private Activity activity;
	private ViewGroup parentContainer;
	
	/**
	 * 0 means no mode chosen yet, 1 horizontal seek, 2 brightness, 3 volume; reset to 0 in
	 * handleScrollFinished.
	 */
	private int scrollType = 0;
	/**
	 * Set when a drag starts being handled, and cleared again if a horizontal drag can't seek.
	 */
	private boolean mIsScrolling = false;
	
	
	/**
	 * Seek offset in milliseconds, set to whole pixels of horizontal drag × 1000 and reset to 0
	 * after the seek.
	 */
	int seek_distance = 0;
	/**
	 * Seek bar progress and max captured at each accepted onDown.
	 */
	int fisrtProgress = 0; 
	int fisrtMax = 0;
	
	/**
	 * Running volume position in pixels (volume × VOLUME_TO_PX) during a volume drag.
	 */
	int seek_distance_vertical = 0;
	
	
	@Override
	public boolean ismIsScrolling() {
		return mIsScrolling;
	}

	@Override
	public void setmIsScrolling(boolean mIsScrolling) {
		this.mIsScrolling = mIsScrolling;
	}

	@Override
	public void preSetup(Activity lActivity, ViewGroup parent, NativePlayerExtended video) {
		this.activity = lActivity;
		this.parentContainer = parent;
		this.mPlayer = video;
	}
	
	
	/**
	 * Tests the raw touch coordinates against the window rectangle of the video view's parent;
	 * left and top edges count as inside, right and bottom edges don't. Returns false when there
	 * is no player or video view, or when assetType is 9.
	 */
	public boolean isInsideVideoRect(MotionEvent e)
	{
		boolean ret = false;
		
		/* Verification is only possible if a player with a video view exists and the asset type is not 9 */
		if(mPlayer != null && mPlayer.getVideoView() != null && mPlayer.assetType != 9)
		{
			int[] coordinates = new int[2];
			
	        ViewGroup videoParent = (ViewGroup) mPlayer.getVideoView().getParent();
			
			videoParent.getLocationInWindow(coordinates);
			
			int leftBound = coordinates[0];
			int topBound = coordinates[1];
			int rightBound = coordinates[0]+videoParent.getWidth();
			int bottomBound = coordinates[1]+videoParent.getHeight();
		
			Logger.log(TAG, "isInsideVideoRect leftBound="+leftBound 
					+ "topBound="+topBound
					+ "rightBound="+rightBound
					+ "bottomBound="+bottomBound);
			Logger.log(TAG, "isInsideVideoRect Rawx="+e.getRawX() 
					+ " Rawy="+e.getRawY());
			if(leftBound <= e.getRawX() && rightBound > e.getRawX() 
					&& topBound <= e.getRawY() && bottomBound > e.getRawY())
			{
				ret = true;
			}
		}
		
		return ret;
	}

	
	@Override
	public boolean onDown(final MotionEvent e) {
		Logger.log("tramtadada.swipe", "onDown");
		
		if(!isInsideVideoRect(e))
		{
			Logger.log("tramtadada.swipe", "onDown ignored -> outside of video view");
			return false;
		}

		fisrtProgress= ((SeekBar) parentContainer.findViewById(R.id.BidirectionalProgressBar)).getProgress();
		fisrtMax= ((SeekBar) parentContainer.findViewById(R.id.BidirectionalProgressBar)).getMax();
		
		// Start point for a volume drag in pixels, so the drag adjusts from the current volume.
		seek_distance_vertical = mPlayer.getVolume_value()*VOLUME_TO_PX;
		
		return true;
	}
	
	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, float velocityX, float velocityY) {
		
		// Flings are not consumed; seeks come only from onScroll and handleScrollFinished.
		return false;
	}
	
	@Override
	public void onLongPress(final MotionEvent e) {
	}

     
     @Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY, boolean seekable) {
    	 int light_value = mPlayer.getLight_value();
     	
     	DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
     	
		
		// The mode is chosen only on the first scroll event of a drag, from the total displacement
		// since the down event. A vertical drag starting in the left quarter of the display width
		// picks brightness and one in the right quarter picks volume; for width 1080 that is x <
		// 270 or x > 810. A vertical drag in the middle leaves scrollType 0, so the next event
		// decides again.
		if (scrollType == 0) {
			Logger.log(TAG+"onScroll", "scroll type 0");
				mIsScrolling = true;
				
				float x_diff = (e1.getX() - e2.getX());
				if(x_diff<0)
				{x_diff = x_diff*(-1);}
				
				float y_diff = (e1.getY() - e2.getY());
				if(y_diff<0)
				{y_diff = y_diff*(-1);}
				
				// More horizontal than vertical means a seek, allowed only when the caller passes
				// seekable and the duration is known; playback is paused for the drag.
				if (x_diff > y_diff) {
					Logger.log(TAG+"onScroll", "scroll type 0 - type 1 adept");
		
					if (seekable && mPlayer.isDuration_discovered()) {
						Logger.log(TAG+"onScroll", "scroll type 0 - type 1 changed");
						scrollType = 1;
							if (!mPlayer.isPlayerNull() && mPlayer.isPlaying()) {
								mPlayer.i_pause();

							}
					}
					else {
							mIsScrolling = false;
					}
				}
				else if (e1.getX() < width / 4)
					scrollType = 2;
				else if (e1.getX() > width * 3 / 4)
					scrollType = 3;
				
			}

			if (scrollType == 1 && mPlayer.isDuration_discovered()) {//horizontal seek
				Logger.log(TAG+"onScroll", "scroll type 1");
				if (seekable && !mPlayer.isPlayerNull()) {
					
					
					// Drag distance in pixels from the down point; each pixel counts as one second
					// of seek.
					float move = e2.getX() - e1.getX(); 
					int seek_to_value = 0;
					// The target is the current position plus seek_distance as set on the previous
					// scroll event, clamped to 0 and duration - 1; position 30000 with 40 px gives
					// 70000 ms.
					if(mPlayer.getCurrentPosition()+seek_distance<0)
					{
						 seek_to_value = 0;
					}
					else if(mPlayer.getCurrentPosition()+seek_distance>mPlayer.getDuration())
					{
						seek_to_value = mPlayer.getDuration()-1;
					}
					else
					{
						seek_to_value = (mPlayer.getCurrentPosition()+seek_distance);
					}
					
					String time = TimeToStringConverter.timeToString(seek_to_value);
					
					// The signed preview shows move × 1000 ms, negative when dragging left.
					String time_2 = TimeToStringConverter.timeToStringSigned((int)(move*1000));
					
					
					((TextView) parentContainer.findViewById(R.id.slow_seek_text)).setText(""+time);
					((TextView) parentContainer.findViewById(R.id.slow_seek_text_2)).setText("( "+time_2+" )");
					
					seek_distance = ((int)(move))*1000;
					
					// Flags the seek bar as being edited; cleared in handleScrollFinished.
					mPlayer.setSeek_bar_editing(true);
					
					// Puts the target on the seek bar; handleScrollFinished later seeks to the
					// bar's progress.
					showSlowSeek(seek_to_value);
				}
				return true;

			} 
			else if (scrollType == 2) //Brightness
			{
				Logger.log(TAG+"onScroll", "scroll type 2");
				// distanceY is positive when the finger moves up, so an upward drag brightens.
				light_value = (int) (light_value + distanceY);
				if (light_value > 100)
					light_value = 100;
				if (light_value < 10)
					light_value = 10;
				// The clamped 10..100 value becomes window brightness 0.1..1.0; the label maps it
				// to 0..100, so 55 shows (45 × 10) / 9 = 50.
				float BackLightValue = light_value /100.0f;
				WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
				layoutParams.screenBrightness = BackLightValue;
				activity.getWindow().setAttributes(layoutParams);
				
				((TextView) parentContainer.findViewById(R.id.brightness_text)).setText(""+((light_value-10)*10/9));
				((ProgressBar) parentContainer.findViewById(R.id.brightness_progressbar)).setProgress(light_value-10);
				
				showBrightness();
				
				mPlayer.setLight_value(light_value);
				return true;
				
			} 
			else if (scrollType == 3) //Volume
			{
				Logger.log(TAG+"onScroll", "scroll type 3");
				// Accumulated pixels are divided back by VOLUME_TO_PX, so the volume changes every
				// 15 px.
				seek_distance_vertical = (int)(seek_distance_vertical + distanceY);
				
				mPlayer.setCustomVolume(seek_distance_vertical/VOLUME_TO_PX);
	
				if (mPlayer instanceof NativePlayerExtended)
					mPlayer.mNativeControls.updateSoundBarProgress();
				
				
				((TextView) parentContainer.findViewById(R.id.volume_text)).setText(""+mPlayer.volume_value);
				((ProgressBar) parentContainer.findViewById(R.id.volume_progressbar)).setProgress( mPlayer.volume_value);
				
				if(mPlayer.volume_value>0)
				{
					((CheckBox) parentContainer.findViewById(R.id.volume_icon)).setChecked(true);
				}
				else
				{
					((CheckBox) parentContainer.findViewById(R.id.volume_icon)).setChecked(false);
				}
				
				showVolume();
				return true;
			}
			
		// Reached for scrollType 0, or for 1 while the duration is unknown; the event is not
		// consumed.
		return false;
	}
     
	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Logger.log(TAG+"onSingleTapUp", "onSingleTapUp");
		
		/* Inform the player that a tap has occured */
		if(mPlayer instanceof NativePlayerExtendedSRTL)
			((NativePlayerExtendedSRTL)mPlayer).tapUpEndControlEpg();
		
		return true;
	}
	
	@Override
	public void handleScrollFinished(){
		((RelativeLayout) parentContainer.findViewById(R.id.slow_seek_layout)).setVisibility(View.INVISIBLE);
		
		// Only a seek drag on a seekable player commits: playback resumes if the play/pause toggle
		// is checked, then the player seeks to the progress that showSlowSeek put on the bar.
		if(mPlayer.isSeekable() && scrollType == 1)
		{
			BidirectionalProgressBar b= (BidirectionalProgressBar) parentContainer.findViewById(R.id.BidirectionalProgressBar);
			
			ToggleButton play_pause = ((ToggleButton) parentContainer.findViewById(R.id.player_button_play_pause));
			if (!mPlayer.isPlayerNull() && mPlayer.duration_discovered && play_pause.isChecked())
				mPlayer.i_start();
			
			mPlayer.seekToTime(b.getProgress());
			
			Logger.log(TAG, "handleScrollFinished after seek to: "+mPlayer.getCurrentPosition());
			seek_distance = 0;
		}
		if(scrollType == 3)
		{
			mPlayer.getmVolumeHider().startPositionTimer();
		}
		if(scrollType == 2)
		{
			mPlayer.getmBrightnessHider().startPositionTimer();
		}
		
		// Resetting here lets the next drag choose its mode again.
		scrollType = 0;
		mPlayer.setSeek_bar_editing(false);
	}

    private void showVolume()
    {
		// Showing one overlay hides the other.
		activity.runOnUiThread(new Runnable() { 
            public void run() { 

            		((LinearLayout) parentContainer.findViewById(R.id.volume)).setVisibility(View.VISIBLE);
					((LinearLayout) parentContainer.findViewById(R.id.brightness)).setVisibility(View.INVISIBLE);
            } 
         }); 
		 
    }
    
    
    private void showBrightness()
    {
		activity.runOnUiThread(new Runnable() { 
            public void run() { 
            	
				((LinearLayout) parentContainer.findViewById(R.id.brightness)).setVisibility(View.VISIBLE);
				((LinearLayout) parentContainer.findViewById(R.id.volume)).setVisibility(View.INVISIBLE);
				
            } 
         }); 
    }
    
    /**
     * Reveals the seek preview and controls frame and stores the target on the seek bar, where
     * handleScrollFinished reads it.
     */
    private void showSlowSeek(final int seek)
    {
		activity.runOnUiThread(new Runnable() { 
            public void run() { 
            	
            	((RelativeLayout) parentContainer.findViewById(R.id.slow_seek_layout)).setVisibility(View.VISIBLE);
            	parentContainer.findViewById(R.id.player_controls_frame_layout).setVisibility(View.VISIBLE);
            	
            	((SeekBar) parentContainer.findViewById(R.id.BidirectionalProgressBar)).setProgress(seek);
            } 
         }); 
    }
}
