/*
 * Sets up the standard video player controls with bookmarks: the player is marked seekable, the
 * asset name goes into the title, and once a positive duration is known the progress bar is
 * configured with the player's bookmarks. Bookmark times come from the live playback position
 * rather than the passed timestamp, and the progress bar decides whether a new bookmark is valid.
 * Fullscreen changes only refresh the collapse button state.
 */
package de.welribex.vod.player;

import android.graphics.drawable.StateListDrawable;

import de.welribex.vod.R;

public class SRTLPlayerControlsVodBmark extends SRTLPlayerControlsAbstract{	
	private String mAssetName = "";
	
	public SRTLPlayerControlsVodBmark(String assetName){
		mAssetName = assetName;
	}
	
	@Override
	protected void preSetupSeekable() {
		mPlayerExt.seekable = true;
	}
	
	@Override
	protected int getLayoutInt(){
		return R.layout.player_controls;
	}
	
	@Override
	protected void setupCustomControls() {
		super.setupCustomControls();
		
		super.setAssetName(mAssetName);	
	}

	@Override
	protected long getPreValidationTimestamp(long timestamp) {
		return mPlayerExt.getCurrentPosition();
	}
	
	@Override
	protected boolean validateBookmark(long timestamp) {
		return mProgressBar.validNewBookmark(timestamp);
	}
	
	@Override
	public void setupDuration(int playerDuration, int currentPosition) {
		super.setupDuration(playerDuration, currentPosition);
		if(playerDuration>0){		
			/*RAIN STYLE: param OffsetRight*/
			mProgressBar.setupVOD(mPlayerExt.mBmarks, playerDuration, true, (StateListDrawable)activity.getResources().getDrawable(R.drawable.player_slider_selector), activity.getResources().getDimensionPixelSize(R.dimen.player_vod_thumb_padding),(StateListDrawable)activity.getResources().getDrawable(R.drawable.player_bookmark_selector), 0.54285717F);
		}
	}
	
	@Override
	public void setupFullscreen() {
		setStateOfColapseButton();
	}
	
	/**
	 * Empty: this class keeps no chapter state to update.
	 */
	@Override
	public void handleAudioChapterOnPositionChange(int timeInMs){
	}
	
	@Override
	public void updateColapseButton(){
		setStateOfColapseButton();
	}
		
}
