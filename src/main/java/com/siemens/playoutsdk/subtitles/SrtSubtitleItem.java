/*
 * Holds one parsed subtitle cue: its number, its text, and start and end clock fields that
 * computeTimes folds into startTime and endTime in milliseconds, so a playback position can be
 * compared directly; for example 1:02:03,450 gives 450 + 3000 + 120000 + 3600000 = 3723450.
 */
package com.siemens.playoutsdk.subtitles;

public class SrtSubtitleItem 
{
    public int lineNumber;
    /**
     * Stays 0 until computeTimes is called after the clock fields are filled.
     */
    public int startTime;
    public int endTime;
    public String subtitleText = null;

    public int startHours;
    public int startMinutes;
    public int startSeconds;
    public int startMillisecs;
	public int endHours;
	public int endMinutes;
	public int endSeconds;
	public int endMillisecs;
    
    /**
     * Both bounds are inclusive, so a time equal to endTime still counts as inside.
     */
    public boolean isTimeInsideStartAndEnd(int time){
        boolean ret = false;
        if (time >= startTime && time <= endTime ){
            ret = true;    
        }
        
        return ret;
    }
    
    public void computeTimes(){
    	startTime = getTimeInMillisecs(startHours, startMinutes, startSeconds, startMillisecs);
    	endTime = getTimeInMillisecs(endHours, endMinutes, endSeconds, endMillisecs);
    }
    
    public int getTimeInMillisecs(int hours, int minutes, int seconds, int millis){
    	
    	return millis + (seconds*1000) + (minutes * 60*1000) + (hours * 60*60*1000);
    }
    
    
	public int getStartTimeInMillisecs() {
		return getTimeInMillisecs(startHours, startMinutes, startSeconds, startMillisecs);
	}
	
	public int getEndTimeInMillisecs() {
		return getTimeInMillisecs(endHours, endMinutes, endSeconds, endMillisecs);
	}
}
