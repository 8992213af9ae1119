/*
 * Loads subtitle tracks for a player, keeps parsed tracks by URL, and shows the text for the
 * current playback position in a TextView. A track is chosen through getSubtitles or the selection
 * dialog; an unparsed track is read asynchronously by SrtParser, which calls back
 * onSrtParserResult. startShowingSubtitles then starts a Timer whose task asks SrtHandler for the
 * text at the player's position every 300 ms and posts it to the UI thread. The fields subtitles,
 * srtHandler and subtitleTimer are shared by these paths, and stopSubtitleTimer ends the display.
 */
package com.siemens.playoutsdk.subtitles;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.siemens.components.tools.datamodel.Language;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.R;
import com.siemens.playoutsdk.datamodel.SubtitleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SubtitleManager implements SrtParser.OnSrtParserFinished {

	/**
	 * Keyed by the track's CDN URI and filled only in onSrtParserResult, so choosing the same
	 * track again skips the network read.
	 */
	HashMap<String, ArrayList<SrtSubtitleItem>> subtitlesMap;
	

	/**
	 * The active list; startSubtitleTimer returns at once while it is null or empty.
	 */
	ArrayList<SrtSubtitleItem> subtitles;
	
	SrtHandler srtHandler;
	
	Timer subtitleTimer;

	private SubtitleManagerInterface mMediaPlayer;
	
	private TextView mSubtitlesTextView;
	
	Activity mActivity;
	
	ArrayList<SubtitleItem> subtList;
	
	SubtitleItem selectedSubtitles;
	
	
	public interface SubtitleManagerInterface
	{
		int srtGetCurrentPosition();
		MediaPlayer srtGetMediaPlayer();
		public void subtitleDialogOpen(ArrayList<Language> languagesList);
	}
	
	public SubtitleManager(Activity activity, SubtitleManagerInterface mediaPlayer, TextView subtitlesTextView)
	{
		mActivity = activity;
		mMediaPlayer = mediaPlayer;
		mSubtitlesTextView = subtitlesTextView;
		
		subtitles = null;

		subtitlesMap = new HashMap<String, ArrayList<SrtSubtitleItem>>(); // maps URL to parsed subtitles
	}


	/**
	 * Scheduler for subtitle updates 
	 */
	public void startSubtitleTimer(){
		
		Logger.log(" startSubtitleTimer() "); 
		
		if (subtitles == null || subtitles.size() == 0){
			return ;
		}
		
		// Cancelling the old timer first keeps a single task writing to the view.
		if (subtitleTimer != null){
			stopSubtitleTimer();
		}
		
		subtitleTimer = new Timer();
		
		// The handler is reused across tracks; setSubtitles re-runs its init so indexes refer to
		// the new list.
		if (srtHandler == null){
			srtHandler = new SrtHandler(subtitles);
		}
		else {
			srtHandler.setSubtitles(subtitles);
		}

		
		// First run after 100 ms, then every 300 ms; constructing TaskMaster already resyncs the
		// handler's index to the current position.
		subtitleTimer.scheduleAtFixedRate(new TaskMaster(srtHandler), 100, 300); // show every 300ms		
	}

	/**
	 * Read subtitles for given SubtitleItem
	 * @param subtitleItem
	 */
	public void getSubtitles(SubtitleItem subtitleItem){

		String subtUri = subtitleItem.getCdnUri();
		subtitles = subtitlesMap.get(subtUri);
		
		if (subtitles != null){
			Logger.log("-- subtitles ALREADY loaded, use them");
			startShowingSubtitles();
			selectedSubtitles = subtitleItem;
		}
		else {
			selectedSubtitles = subtitleItem;

			readSubtitlesFromNet();
		}
	}
	
	/**
	 * Read given subtitle from net
	 */
	protected void readSubtitlesFromNet() {
		
		// Does nothing without a selection; each call creates a new parser whose callback is this
		// object.
		if (selectedSubtitles != null){
		    String subtUri = selectedSubtitles.getCdnUri();

			SrtParser sParser = new SrtParser(this);
			sParser.parseFromUrl(subtUri);
		}
	}
	
	// Timer task called in scheduler
    class TaskMaster extends TimerTask {

        SrtHandler srtHandler;
		String subtitleText;
    	
    	public TaskMaster(SrtHandler srtHandler) {
    		this.srtHandler = srtHandler; 

    		// Runs on the caller's thread and uses the outer srtHandler field, which
    		// startSubtitleTimer assigns before building this task.
    		updateSubtitles();
    	}
    	
        @Override
        public void run() {
        	
            // If the player is missing, the text from the previous run is shown again, or empty
            // text on the first run.
            if (mMediaPlayer != null && mMediaPlayer.srtGetMediaPlayer() != null){
                // run executes on the Timer's background thread, which is why the view is changed
                // through runOnUiThread below.
                subtitleText = srtHandler.getSubtitles(mMediaPlayer.srtGetCurrentPosition());
            }
            

            mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                	  Logger.log("subtitleText:" + subtitleText);
                	  // Html.fromHtml renders the br tags SrtParser puts between lines of one cue.
                	  mSubtitlesTextView.setText(Html.fromHtml(subtitleText != null ? subtitleText : ""));                  
                  }
            });
         }
    }
    
	public void stopSubtitleTimer(){
		Logger.log(" stopSubtitleTimer() ");
		
		if (subtitleTimer != null){
			// cancel stops future runs, purge drops cancelled tasks, and nulling the field tells
			// startSubtitleTimer no timer is active.
			subtitleTimer.cancel();
			subtitleTimer.purge();
			subtitleTimer = null;
		}
	}
    
    
    public void updateSubtitles(){
    	
    	if (srtHandler != null &&
    			mMediaPlayer != null && 
	            mMediaPlayer.srtGetMediaPlayer() != null){
    		// Forces a full index search for the current position instead of the step-by-step
    		// advance inside getSubtitles.
    		srtHandler.updateCurrentSubtitleIndex(mMediaPlayer.srtGetCurrentPosition());
    	}
    	
    }


	public void openSelectSubtitleDialog(String assetId) 
	{	
		subtList = PlayoutSdk.getCurrentInterface().getSubtitles(assetId);
		
		ArrayList<Language> languages = new ArrayList<Language>(); 
		
		// The first entry is always the no-subtitles choice, marked selected when no track is
		// chosen.
		Language lang = new Language();
		lang.set_name(mActivity.getString(R.string.player_no_subtitles));
		if (selectedSubtitles == null){
			lang.set_selected(true);
		}
		languages.add(lang);
		
		if (subtList != null){

			String selSub = "";
			if (selectedSubtitles != null)
				selSub  = selectedSubtitles.getLanguageLabel();
				
			for (SubtitleItem subtitleItem : subtList) {
				Language lang1 = new Language();
				lang1.set_name(subtitleItem.getLanguageLabel());
				// The current track is marked by matching its language label; with no selection
				// the label is empty.
				if (subtitleItem.getLanguageLabel().equals(selSub)){
					lang1.set_selected(true);
				}
				else {
					lang1.set_selected(false);
				}
				languages.add(lang1);
			}
		}

		mMediaPlayer.subtitleDialogOpen(languages);

	}
	
	public void dialogOnOkClickedAction(Object selectedItem){
		
		Language selectedLang = (Language) selectedItem;
		
		// Choices are applied only once openSelectSubtitleDialog has filled subtList.
		if (subtList != null){
			
			String noSubtitles = mActivity.getString(R.string.player_no_subtitles);
			if (selectedLang.get_name().equals(noSubtitles)){
				mSubtitlesTextView.setVisibility(View.INVISIBLE);
				selectedSubtitles = null;
				stopSubtitleTimer();
			}
			else {
				for (SubtitleItem subtitleItem : subtList) {
					
					// Each entry whose label equals the chosen name becomes the selection and
					// starts a network read.
					if (subtitleItem.getLanguageLabel().equals( selectedLang.get_name())){
						
						selectedSubtitles = subtitleItem;
						readSubtitlesFromNet();	
					}
				}
			}
		}
	}

	public SubtitleItem getSelectedSubtitles(){
	
		return selectedSubtitles;
	}
	
	public void selectNoSubtitles(){
		selectedSubtitles = null;
	}
	
	@Override
	public void onSrtParserResult(String subtitlesUrl, ArrayList<SrtSubtitleItem> result) {
		
		subtitles = result;
		// Stored under the URL the parser reports, then shown.
		subtitlesMap.put(subtitlesUrl, subtitles); // speichere fuer spaeter
		startShowingSubtitles();
	}


	private void startShowingSubtitles() {
		// An empty result neither makes the view visible nor starts the timer.
		if (subtitles != null && subtitles.size() > 0){
			
			mSubtitlesTextView.setVisibility(View.VISIBLE);
			startSubtitleTimer();
		}
	}
}
