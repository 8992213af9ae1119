package com.siemens.playoutsdk.datamodel.xml;

import com.siemens.playoutsdk.general.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class handles the chapter mark points of an audio file
 * 
 */
public class AudioChapters implements Serializable {	
	
	private static final long serialVersionUID = 2303681309512148942L;
	
	private String TAG = "AudioChapters";
	
	private ArrayList<AudioChapterItem> mChapters;
	
	/**
	 * Milliseconds near a chapter start where "previous" moves back one chapter rather than
	 * restarting this one.
	 */
	private final int PREVIOUS_CHAPTER_DEAD_ZONE = 5000;

	public AudioChapters() {
		mChapters = new ArrayList<AudioChapters.AudioChapterItem>();
	}

	/**
	 * Number of available audio chapters 
	 * @return Audio chapter count
	 */
	public int getChapterCount() {
		return (mChapters != null ? mChapters.size() : 0);
	}
	
	/**
	 * Get audio chapter time in this position
	 * @param chapterPos
	 * @return the time in milliseconds of chapter at position chapterPos
	 */
	public int getChapterTime(int chapterPos) {
		if (mChapters != null && chapterPos >= 0 && chapterPos < mChapters.size()) {
			return mChapters.get(chapterPos).chapterTimeStart;
		}
		return 0;
	}
	
	/**
	 * Gets all the chapter names, if available
	 * @return a list of chapter names
	 */
	public ArrayList<String> getAllChapterNames() {
		ArrayList<String> chapters = new ArrayList<String>();
		if (mChapters != null) {
			for (AudioChapterItem chi : mChapters) {
				chapters.add(chi.chapterName);
			}
		}
		return chapters;
	}

	/**
	 * Adds a new chapter to the audio chapter list
	 * @param chapterName
	 * @param timeStamp
	 */
	public void addChapter(String chapterName, int timeStamp) {
		if (mChapters == null)
			mChapters = new ArrayList<AudioChapters.AudioChapterItem>();

		// add this chapter at the end of the queue
		mChapters.add(new AudioChapterItem(chapterName, timeStamp, Integer.MAX_VALUE));

		// update the previous/current chapter end timestamp to the chapter that was just added
		if (mChapters.size() > 1)
			mChapters.get(mChapters.size() - 2).chapterTimeEnd = mChapters.get(mChapters.size() - 1).chapterTimeStart;  
	}
	
	/**
	 * Gets the audio chapter index by time
	 * @param currentTime
	 * @return current chapter index
	 */
	public int getChapterIndexByTime(int currentTime) {
		if (mChapters != null && mChapters.size() > 0) {
			AudioChapterItem chi = null;

			Iterator<AudioChapterItem> iter = mChapters.iterator();
			while(iter.hasNext()) {
				chi = iter.next();
				if (chi.chapterTimeStart <= currentTime && chi.chapterTimeEnd > currentTime) {
					// Ranges are half open, so a time equal to a chapter start belongs to that
					// chapter; times before the first chapter give -1.
					return mChapters.indexOf(chi);
				}
			}
		}

		return -1;

	}
	
	private AudioChapterItem getChapterByIndex(int chapterIndex)
	{
		if (mChapters != null && chapterIndex >= 0 && chapterIndex < mChapters.size())
		{
			return mChapters.get(chapterIndex);
		}
		return null;
	}
	
	/**
	 * Returns the start time of the chapter after the one holding currentTime, or -1 in the last
	 * chapter or before the first chapter.
	 */
	public int getNextChapterTime(int currentTime)
	{
		Logger.d(TAG, "getNextChapterTime - currentTime:" + currentTime);
		int nextPos = -1;
		int currentChapter = getChapterIndexByTime(currentTime);
		Logger.d(TAG, "getNextChapterTime - currentChapter:" + currentChapter);
		if (currentChapter != -1)
		{
			// there is the next chapter to jump to...
			nextPos = ++currentChapter;
			if( nextPos < getChapterCount())
			{
				return getChapterTime(nextPos);
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Returns -1 if currentTime is in no chapter.
	 */
	public int getPrevChapterTime(int currentTime)
	{
		
		int prevPos = -1;
		
		int currentChapter = getChapterIndexByTime(currentTime);
		
		if (currentChapter != -1)
		{
			// there is the next/current chapter that is playing currently...
			// - check if the current time is inside the deadzone (close to the start of the chapter)
			//   if not -> jump to the beginning of the current chapter
			//   if inside the threshold -> go to the beginning of the previous chapter (if it exists)
			
			AudioChapterItem currentItem = getChapterByIndex(currentChapter);
			prevPos = currentItem.chapterTimeStart;
			// For example, with a chapter starting at 60000, time 70000 goes back to 60000, but
			// time 63000 goes to the previous chapter's start.
			if((currentItem.chapterTimeStart + PREVIOUS_CHAPTER_DEAD_ZONE) < currentTime)
			{
				// jump to the beginning of the current chapter...
			}
			else
			{
				// we are inside the dead zone of the current chapter so we go to the beginning of the previous chapter (if it exists...)
				if(--currentChapter <= 0)
				{
					// no earlier chapter -> jump to the start (0)
					prevPos = 0;
				}
				else
				{
					prevPos = getChapterTime(currentChapter);
				}
			}
		}
		
		return prevPos;		
	}

	
	/**
	 * Checks if the supplied time is in the supplied chapter time specification
	 * @param chapterIndex
	 * @param currentTime
	 * @return true if the currentTime is within the current chapter
	 */
	public boolean isTimeInThisChapter(int chapterIndex, int currentTime) {
		if (mChapters != null && mChapters.size() > chapterIndex && chapterIndex >= 0) {
			AudioChapterItem chi = mChapters.get(chapterIndex);
			if (chi.chapterTimeStart <= currentTime && chi.chapterTimeEnd > currentTime)
				return true;
		}
		return false;
	}



	/**
	 * The structure to store audio chapter information for later use
	 *
	 */
	class AudioChapterItem implements Serializable {
		
		private static final long serialVersionUID = -774787726141020654L;
		
		// start time for this chapter
		public int chapterTimeStart = 0;
		// end time for this chapter
		public int chapterTimeEnd = 0;
		public String chapterName = "";
		
		public AudioChapterItem(String name, int timeStart, int timeEnd) {
			chapterName = name;
			chapterTimeStart = timeStart;
			chapterTimeEnd = timeEnd;
		}
	}

}
