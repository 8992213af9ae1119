/*
 * Builds the audio-only player controls: a title, an asset image and a scrollable list of chapter
 * rows, with the control bar kept visible. Chapter rows are inflated once from AudioChapters in
 * setupCustomControls, and makeVisibleChapterSelection highlights one row by index and scrolls to
 * it. The next and previous buttons and a tap on a row each store mClickedChapter, update the
 * highlight and seek. handleAudioChapterOnPositionChange follows playback through mLastChapter,
 * but keeps a clicked chapter highlighted while playback stays within SEEK_DEADZONE of that
 * chapter's start, so the highlight doesn't jump back while the seek lands.
 */
package de.welribex.vod.player;

import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.siemens.components.tools.general.Logger;
import com.siemens.components_srtl.tools.bitmapmanager.BitmapManager;
import com.siemens.playoutsdk.datamodel.IconItem;
import com.siemens.playoutsdk.datamodel.xml.AudioChapters;

import de.welribex.vod.R;

import java.util.ArrayList;

public class SRTLPlayerControlsAudio extends SRTLPlayerControlsAbstract{
	private ImageView mAssetImage;
	private String mAssetName = "";
	/**
	 * One row view per chapter name, in the order of getAllChapterNames, so a row's list position
	 * is also its chapter index.
	 */
	private ArrayList<View> mChapterLayouts;
	/**
	 * Chapter index playback was last found in; -1 until the first position update that finds a
	 * chapter change.
	 */
	private int mLastChapter = -1;
	/**
	 * Chapter index chosen by the user through a button or a row tap, or -1 when there is none;
	 * while set it takes priority over mLastChapter for the highlight.
	 */
	private int mClickedChapter = -1;
	private AudioChapters mChapters;
	private ScrollView mChaptersScroll;
	/**
	 * Half-width of the window around a clicked chapter's start in which position updates keep
	 * that chapter highlighted; compared against positions in milliseconds.
	 */
	private int SEEK_DEADZONE = 10000; //10sec to ms
	
	/* Icon to be displayed */
	private IconItem mIconItem;
	
	/**
	 * Only stores the arguments; all view lookups and listener setup happen in
	 * setupCustomControls.
	 */
	public SRTLPlayerControlsAudio(String assetName, AudioChapters chapters, IconItem image){
		mAssetName = assetName;
		this.mIconItem = image;
		mChapters = chapters;
	}
	
	@Override
	protected void preSetupSeekable() {
		// Marks the player as seekable unconditionally, whatever the asset.
		mPlayerExt.seekable = true;
	}
	
	@Override
	protected int getLayoutInt(){
		return R.layout.player_controls_audio;
	}
	
	@Override
	protected void setupCustomControls() {
		super.setupCustomControls();
		
		super.setAssetName(mAssetName);	
		
		/* Disable automatic hiding of the controls */
		mPlayerExt.mControlsHider.disableHiding(true);
		/* Disable hiding of the bar */
		mPlayerExt.disableBarHiding = true;
		
		// Shown once here; hideAllControls and hideOrShowAllControls are empty in this class, so
		// those calls never hide them.
		showAllControls();
		
		/* Setup the onclick for the next button override */
		parentContainer.findViewById(R.id.playerButtonNext).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Asks the chapter model for the next chapter start after the current position; -1
				// is treated as no further chapter, and then the click does nothing.
				int nextTime = mChapters.getNextChapterTime(mPlayerExt.getCurrentPosition());
				if(nextTime!=-1){
					/* Store next index to be selected */
					mClickedChapter = mChapters.getChapterIndexByTime(nextTime);
					/* Perform the update */
					makeVisibleChapterSelection(mClickedChapter);
					
					// A start time of 0 still moves the highlight but skips the seek.
					if(nextTime>0)
						mPlayerExt.seekToTime(nextTime);
				}				
			}
	    });
		
		parentContainer.findViewById(R.id.playerButtonPrevious).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The returned start is used directly both to pick the highlighted row and as the
				// seek target.
				int start = mChapters.getPrevChapterTime(mPlayerExt.getCurrentPosition());
				/* Store selected chapter */
				mClickedChapter = mChapters.getChapterIndexByTime(start);
				/* Perform update */
				makeVisibleChapterSelection(mClickedChapter);
				
				mPlayerExt.seekToTime(start);				
			}
	    });
		
		mChaptersScroll = (ScrollView)parentContainer.findViewById(R.id.chapter_scroll);
		
		/* Setup the image */
		mAssetImage = (ImageView)parentContainer.findViewById(R.id.asset_image);
		// The image loads asynchronously only when the layout has the view and an icon was given;
		// otherwise the view keeps its layout default.
		if(mAssetImage!=null && mIconItem != null){
			BitmapManager.getInstance().asyncLoadToImageView(mIconItem, mAssetImage);
		}
		// Builds the chapter rows; when mChapters is null, mChapterLayouts stays unset.
		generateChapterItems();
	}
	
	/**
	 * Inflates one TextView row per chapter name into the chaper_items list, gives each a
	 * ChapterOnClickListener holding its position, and records the rows in mChapterLayouts for
	 * makeVisibleChapterSelection.
	 */
	private void generateChapterItems(){
		/* Convert the chapters returned by the backend */
		if(this.mChapters != null){
			LayoutInflater li = activity.getLayoutInflater();
			
			LinearLayout list = (LinearLayout)parentContainer.findViewById(R.id.chaper_items);
			mChapterLayouts = new ArrayList<View>();
			int index = 0;
			/* Fill and add layouts with chapters */
			for (String chname : this.mChapters.getAllChapterNames()) {
		        // Inflated with attachToRoot false so the row takes the list's layout params but
		        // is added explicitly below.
		        TextView v = (TextView)li.inflate(R.layout.chapter_list_item, list, false);
		        /* set onclick to seek to the chapter */
		        v.setOnClickListener(new ChapterOnClickListener(index));
		        
		        // All rows start unselected; the first highlight comes from a click or a position
		        // update.
		        v.setSelected(false);
		        v.setText(chname);
		        
		        this.mChapterLayouts.add(v);
		        list.addView(v);
		        index++ ;
		    }
		}
	}
	
	/**
	 * Walks every row, selecting only the one at index and scrolling the list so that row's top is
	 * at the top of the view; an index outside the list, such as -1, clears every highlight
	 * without scrolling.
	 */
	private void makeVisibleChapterSelection(int index){
		int i=0;
		for(View v : this.mChapterLayouts){
			if(i == index){
				/* Select the layout and scroll it to the top of the list */
				v.setSelected(true);
				mChaptersScroll.smoothScrollTo(0, v.getTop());
			}
			else{	
				/* Deselect the layout */
				v.setSelected(false);
			}
			++i;
		}
	}
	

	@Override
	protected long getPreValidationTimestamp(long timestamp) {
		// Ignores the given timestamp and uses the live playback position as the bookmark time.
		return mPlayerExt.getCurrentPosition();
	}
	
	@Override
	protected boolean validateBookmark(long timestamp) {
		return mProgressBar.validNewBookmark(timestamp);
	}
	
	@Override
	public void setupDuration(int playerDuration, int currentPosition) {
		super.setupDuration(playerDuration, currentPosition);
		// The slider and bookmarks are configured only once a positive duration is known; zero or
		// a negative value leaves the bar as the superclass set it up.
		if(playerDuration>0){
			//RAIN STYLE: param OffsetRight
			mProgressBar.setupVOD(mPlayerExt.mBmarks, playerDuration, true, (StateListDrawable)activity.getResources().getDrawable(R.drawable.player_slider_selector), activity.getResources().getDimensionPixelSize(R.dimen.player_vod_thumb_padding),(StateListDrawable)activity.getResources().getDrawable(R.drawable.player_bookmark_selector), 0.54285717F);
		}
	}
	
	@Override
	public void setupFullscreen() {
		// Fullscreen changes here only toggle the title area, separator and exit button.
		setStateOfColapseButton();
	}
	
	@Override
	public void handleAudioChapterOnPositionChange(int timeInMs){
		// Without chapters there is nothing to highlight.
		if(mChapters == null)
			return;
		// While the position is still inside mLastChapter, the lookup and highlight update are
		// skipped.
		boolean noNeedToUpdate = mChapters.isTimeInThisChapter(mLastChapter, timeInMs);
		
		/* Possible to save time since no need to update, if no chapter change occured */		
		if(!noNeedToUpdate){
			/* Get the new chapter */
			mLastChapter = mChapters.getChapterIndexByTime(timeInMs);
			
			// No pending user choice, so the highlight follows playback.
			if(mClickedChapter == -1){
				Logger.d("SRTLPlayerControlsAbstract",  "Current chapter:" + mLastChapter);
				/* Perform update */
				makeVisibleChapterSelection(mLastChapter);
			}
			else{
				// Example: the clicked chapter starts at 60000 ms; updates strictly between 50000
				// and 70000 keep it highlighted, while 72000 clears mClickedChapter and highlights
				// the chapter playback is really in.
				int clickedstart = mChapters.getChapterTime(mClickedChapter);
				Logger.d("SRTLPlayerControlsAbstract", "Clicked time: " + clickedstart + " current time: " + timeInMs);				
				/* if current time is within the deadzone around the clicked one */
				if(timeInMs > clickedstart - SEEK_DEADZONE && timeInMs < clickedstart + SEEK_DEADZONE){
					/* keep the clicked chapter selected */
					Logger.d("SRTLPlayerControlsAbstract",  "Clicked IS IN so set clicked");
					makeVisibleChapterSelection(mClickedChapter);
				}
				
				else{
					/* clear the clicked chapter */
					Logger.d("SRTLPlayerControlsAbstract",  "Clicked IS OUT so set last");
					mClickedChapter = -1;
					
					/* select the current chapter */
					makeVisibleChapterSelection(mLastChapter);
				}
			}
		}
	}

	@Override
	public void updateColapseButton(){
		setStateOfColapseButton();
	}
	
	
	/**
	 * Left empty so the audio controls stay visible.
	 */
	@Override
	public void hideOrShowAllControls() {
	}
	
	@Override
	public void hideAllControls() {
	}
	
	@Override
	public void showAllControls() {
		super.showAllControls();
	}
	
	@Override
	public void showControls(boolean show) {
		// Only a show request is acted on; false does nothing, keeping the controls visible.
		if(show){
			showAllControls();
		}
	}
	

	@Override
	protected void setStateOfColapseButton() {
		// Does nothing while parentContainer is null.
		if(parentContainer != null){
			if(mPlayerExt.isFullScreen()){
				
				/*Title area */
				View nameBar = parentContainer.findViewById(R.id.player_bottom_controls_name_area);
				TextView name = (TextView)parentContainer.findViewById(R.id.player_bottom_controls_name);
				// In fullscreen the title area is shown only when the name text is non-empty, so
				// an empty asset name leaves no blank bar.
				if(TextUtils.isEmpty(name.getText()))
				{
					nameBar.setVisibility(View.GONE);
				}
				else
				{
					nameBar.setVisibility(View.VISIBLE);
				}
				
				/* Exit button */
				parentContainer.findViewById(R.id.playerButtonCollapse_wrapper).setVisibility(View.VISIBLE);
				parentContainer.findViewById(R.id.player_separator_3).setVisibility(View.VISIBLE);
			}
			else{
				/* hide the title area, the separator and the exit button */
				parentContainer.findViewById(R.id.player_bottom_controls_name_area).setVisibility(View.GONE);
				parentContainer.findViewById(R.id.playerButtonCollapse_wrapper).setVisibility(View.GONE);
				parentContainer.findViewById(R.id.player_separator_3).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void setupColapseButton(View wrapperLayout, ToggleButton tb)
	{
		// If either view is missing, no listener is set and the visibility update is skipped too.
		if(wrapperLayout == null || tb == null)
			return;
		
		// One listener is shared by the wrapper and the toggle, so a tap on either closes the
		// player through the fragment interface.
		OnClickListener clickListener = new OnClickListener(){
			@Override
			public void onClick(View view) {
				mPlayerExt.mPlayerToFragmentInterface.onPlayerClose();
			}
		};
				
		wrapperLayout.setOnClickListener(clickListener);
		tb.setOnClickListener(clickListener);
		// Applied at once so the exit button's visibility matches the current fullscreen state.
		setStateOfColapseButton();
	}
	
	/* Utility onClickListener which holds an index specifying which chapter has been clicked */
	class ChapterOnClickListener implements OnClickListener{
		/**
		 * Row position fixed when the row is inflated; it is the index passed to getChapterTime.
		 */
		int mIndex = -1;
		public ChapterOnClickListener(int index){
			this.mIndex = index;
		}
		
		@Override
		public void onClick(View v) {
			if(SRTLPlayerControlsAudio.this.mChapters!=null){
				int toseek = SRTLPlayerControlsAudio.this.mChapters.getChapterTime(this.mIndex);
				
				/* Store clicked chapter */
				SRTLPlayerControlsAudio.this.mClickedChapter = this.mIndex;
				
				/* update ui */
				SRTLPlayerControlsAudio.this.makeVisibleChapterSelection(SRTLPlayerControlsAudio.this.mClickedChapter);
				
				Logger.d("SRTLPlayerControlsAbstract", "Click on chapter index: " + this.mIndex +", time to seek: " + toseek);
				// The highlight is set before the seek; later position updates keep it while
				// playback stays within SEEK_DEADZONE of toseek.
				SRTLPlayerControlsAudio.this.mPlayerExt.seekToTime(toseek);
			}
		}
		
	}
	
}
