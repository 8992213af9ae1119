package com.siemens.playoutsdk.subtitles;

import com.siemens.components.tools.general.Logger;

import java.util.ArrayList;

/**
 * Maps a playback position to subtitle text, keeping a cursor so that small forward steps only
 * walk ahead from the last item instead of searching again.
 */
public class SrtHandler {

	ArrayList<SrtSubtitleItem> subtitles;
	
	int currentSrtNumber;
	int currentItemIndex;
	int lastTimeMs;
	int lastIndex;
	

	
	public SrtHandler(ArrayList<SrtSubtitleItem> subtitles) 
	{
		this.subtitles = subtitles;
		init();
	}
	
	private void init()
	{
		currentItemIndex = 0;
		lastTimeMs = 0;

		if (subtitles != null && subtitles.size() > 0){
			SrtSubtitleItem item = subtitles.get(0);
			currentSrtNumber = item.lineNumber;
			lastIndex = subtitles.size()-1;
		}
		
	}
	
	/**
	 * Get Subtitles for given time in ms
	 * 
	 * @param timeMs - time in milliseconds
	 * @return subtitle text for given timeMs
	 */
	public String getSubtitles(int timeMs){

		String returnStr = "";
		Logger.log(toString(), " getSubtitles, timeMs == " + timeMs);
		Logger.log(toString(), " getSubtitles, currItemIndex == " + currentItemIndex);
	
		// A jump of more than one second either way counts as a seek and restarts the search;
		// within a second the cursor is reused, so going backwards by up to 1000 ms keeps an item
		// that may already lie in the future.
		if (timeMs - lastTimeMs > 1000 ||
			lastTimeMs - timeMs > 1000	){
			Logger.log(toString(), " getSubtitles, update case: searchCurrentItemIndex()");
			currentItemIndex = searchCurrentItemIndex(timeMs);
		}
		
		// Throws if the list is null or empty; the callers in this package only build a handler
		// for a non-empty list.
		SrtSubtitleItem subtItem = subtitles.get(currentItemIndex);
		
		if (timeMs < subtItem.startTime){
			Logger.log("no subtitles yet..");
		}
		else {
			
			
			if (timeMs >= subtItem.startTime	&&
					timeMs <= subtItem.endTime){

					returnStr = subtItem.subtitleText;
			}
			else {
				// case to handle time AFTER end time of current subtitle item
				// take next one
				do 
				{ 
					// Walks forward past items that already ended; stopping at the last item
					// leaves returnStr empty once the time is beyond every item.
					if (timeMs > subtItem.endTime && currentItemIndex+1 < subtitles.size()){
						++currentItemIndex;
						Logger.log("while> incr currentIIndex=" + currentItemIndex);
						subtItem = subtitles.get(currentItemIndex);
						// The time falls in a gap before the next item, so nothing is shown and
						// the cursor stays on that upcoming item.
						if (timeMs < subtItem.startTime){
							break;
						}
					}
					else {
						break;
					}
					
					if (timeMs >= subtItem.startTime	&&
						timeMs <= subtItem.endTime){
						
						returnStr = subtItem.subtitleText;
					}
					else{
						// keep scanning to find correct subtitle
					}
				}
				while (timeMs > subtItem.endTime);
			}
		}
	
		lastTimeMs = timeMs;
		Logger.log("return subtitles: " + returnStr);
	
		return returnStr;
	}
	
	
	public void setSubtitles(	ArrayList<SrtSubtitleItem> subtitles){
		this.subtitles = subtitles;
		init();
	}
	
	public void updateCurrentSubtitleIndex(int timeInMs){
		currentItemIndex = searchCurrentItemIndex(timeInMs);
		Logger.log("current index updated to:" + currentItemIndex);
	}

	
	/**
	 * Searches through subtitles list and return index of current subtitle item
	 * depending on given time in ms
	 * 
	 * @param currentTimeMs
	 * @return current index or 0 or lastIndex if not found
	 */
	int searchCurrentItemIndex(int currentTimeMs) {
		// Stepped search that assumes items are sorted by start time; step halves rounding up,
		// e.g. 7, 4, 2, 1, so a miss returns a nearby index that the forward walk in getSubtitles
		// corrects.
		int currentIndex = lastIndex / 2;
		// step must be at least 1, otherwise the search never moves
		int step = Math.max(1, currentIndex / 2);
		
		
		while (true){
			
			Logger.log(" current SUBT INDEX==" + currentIndex);
			Logger.log(" ***** SUBTITLS: step == " + step );
			
			SrtSubtitleItem srtItem = subtitles.get(currentIndex);
			
			if (srtItem.isTimeInsideStartAndEnd(currentTimeMs)){
				break; // return current number
			}
			else if (currentTimeMs < srtItem.startTime){
				currentIndex = currentIndex - step;
			}
			else {
				currentIndex = currentIndex + step;
			}

			
			if (currentIndex < 0){
				currentIndex = 0;
			}
			
			if (currentIndex > lastIndex){
				currentIndex = lastIndex;
			}
			
			if (step == 1){
				break; // no further search possible
			}
			else {
				step = (step / 2) + step % 2;
			}
			
			// Also ends the search as soon as it is clamped to either end, even if more steps
			// remain.
			if (currentIndex == 0 || currentIndex >= lastIndex){
				// border cases, no need to search further
				break;
			}
		}
		
		// step back while the found item still starts after the given time
		while (currentIndex > 0 && currentTimeMs < subtitles.get(currentIndex).startTime){
			--currentIndex;
		}
		
		Logger.log( toString(), " return: (for timeMs=" +currentTimeMs+ ") currentIndex==" + currentIndex);
		return currentIndex;
	}
	
	
}
