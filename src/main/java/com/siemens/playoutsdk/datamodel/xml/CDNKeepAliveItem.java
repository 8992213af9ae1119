package com.siemens.playoutsdk.datamodel.xml;

import java.io.Serializable;
import java.util.ArrayList;

public class CDNKeepAliveItem implements Serializable {

	private static final long serialVersionUID = 2653775132990041198L;
	
	/**
	 * The timer value is given in seconds but stored as a milliseconds value
	 */
	private int timer;
	private ArrayList<String> cdnUrls;
	
	/**
	 * Gets the cdn timer value
	 * 
	 * @return the timer
	 */
	public int getTimer() {
		return timer;
	}

	/**
	 * Sets the cdn timer value in milliseconds
	 * 
	 * @param timer the timer to set
	 */
	public void setTimer(int timer) {
		this.timer = timer;
	}
	
	/**
	 * Sets the cdn timer value in seconds
	 * 
	 * @param timer the timer to set
	 */
	public void setTimer(String timer) {

		// A missing value gives the 10 second default.
		if(timer == null)
			this.timer = 10 * 1000; // we return milliseconds value for the keep-alive routine
		else{
			try {
				// For example, "30" is stored as 30000. A large input can overflow the int.
				this.timer = Integer.parseInt(timer) * 1000; // we return milliseconds value for the keep-alive routine
			} catch (NumberFormatException e) {
				e.printStackTrace();
				// Any text that is not a number also falls back to 10000 ms.
				this.timer = 10 * 1000; // set to default value (10 seconds)
			}
		}
		
	}
	

	/**
	 * Gets the cdn list
	 * 
	 * @return the cdnUrls
	 */
	public ArrayList<String> getCdnUrls() {
		return cdnUrls;
	}

	/**
	 * Sets the cdn list
	 * 
	 * @param cdnUrls the cdnUrls to set
	 */
	public void setCdnUrls(ArrayList<String> cdnUrls) {
		this.cdnUrls = cdnUrls;
	}

	/**
	 * Adds a cdn url string to the cdn url list
	 * @param cdnUrl the cdnUrl to add
	 */
	public void addCdnUrl (String cdnUrl) {
		if (cdnUrls == null)
			cdnUrls = new ArrayList<String>();
		this.cdnUrls.add(cdnUrl);
	}
}
