package de.welribex.vod.datamodel;

import android.annotation.SuppressLint;
import android.util.Log;

import com.siemens.playoutsdk.datamodel.ProfileV2Item;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is a simple bean class to handle timeframe and watching duration info
 * temporarily.
 * 
 */

public class WatchingTimeInfoData implements Serializable {

	private static final long serialVersionUID = -7750175697694941823L;

	private static final String TAG = "WatchingTimeInfoData";

	private String mWatchTimeFrameBegin;
	private String mWatchTimeFrameEnd;
	private long mWatchDuration;
	private long mWatchDurationConsumed;
	private long mWatchDurationRemaining;
	private String mSuId;
	private String mWatchingDate;
	private boolean mLesThan5MinutesRemaining;

	/**
	 * Construct watching timeframe and watching duration data from values
	 * provided in subprofile
	 * 
	 * @param subprofile
	 */
	public WatchingTimeInfoData(ProfileV2Item subprofile) {

		// Profile durations are in minutes; they are stored here in seconds, for example "15"
		// becomes 900. A non-numeric value throws NumberFormatException.
		if ((null != subprofile) && (null != subprofile.getWatchDuration())) {
			// seconds should be set
			setWatchDuration(Long.parseLong(subprofile.getWatchDuration()) * 60);
			setWatchDurationRemaining(Long.parseLong(subprofile
					.getWatchDuration()) * 60);
			// but consumed 0.
			setWatchDurationConsumed(0);
		}
		// The frame is taken only when both ends are present, so the two values always come from
		// the same profile. Otherwise both stay null, and getDateFromString treats null as
		// midnight.
		if ((null != subprofile)
				&& (null != subprofile.getWatchTimeFrameBegin())
				&& (null != subprofile.getWatchTimeFrameEnd())) {
			// Only if both dates in usage are filled!!!
			setWatchTimeFrameBegin(subprofile.getWatchTimeFrameBegin());
			setWatchTimeFrameEnd(subprofile.getWatchTimeFrameEnd());
		}

	}

	/**
	 * Creates an object with default values, to be initialized via setters.
	 */
	public WatchingTimeInfoData() {
		setWatchDuration(0);
		setWatchDurationRemaining(0);
		setWatchDurationConsumed(0);
		setWatchTimeFrameBegin("00:00:00");
		// The default frame ends at noon, unlike the 24:00:00 end in the default profile.
		setWatchTimeFrameEnd("12:00:00");
	}

	/**
	 * @return the watchTimeFrameBegin
	 */
	public String getWatchTimeFrameBegin() {
		return mWatchTimeFrameBegin;
	}

	/**
	 * @param watchTimeFrameBegin
	 *            the watchTimeFrameBegin to set
	 */
	public void setWatchTimeFrameBegin(String watchTimeFrameBegin) {
		this.mWatchTimeFrameBegin = watchTimeFrameBegin;
	}

	/**
	 * @return the watchTimeFrameEnd
	 */
	public String getWatchTimeFrameEnd() {
		return mWatchTimeFrameEnd;
	}

	/**
	 * @param watchTimeFrameEnd
	 *            the watchTimeFrameEnd to set
	 */
	public void setWatchTimeFrameEnd(String watchTimeFrameEnd) {
		this.mWatchTimeFrameEnd = watchTimeFrameEnd;
	}

	/**
	 * @return the watchDuration
	 */
	public long getWatchDuration() {
		return mWatchDuration;
	}

	/**
	 * @param watchDuration
	 *            the watchDuration to set
	 */
	public void setWatchDuration(long watchDuration) {
		this.mWatchDuration = watchDuration;
	}

	public long getWatchDurationConsumed() {
		return mWatchDurationConsumed;
	}

	/**
	 * @param watchDurationConsumed
	 *            the watchDurationConsumed to set
	 */
	public void setWatchDurationConsumed(long watchDurationConsumed) {
		this.mWatchDurationConsumed = watchDurationConsumed;
	}

	public long getWatchDurationRemaining() {
		return mWatchDurationRemaining;
	}

	/**
	 * @param watchDurationRemaining
	 *            the watchDurationRemaining to set
	 */
	public void setWatchDurationRemaining(long watchDurationRemaining) {
		this.mWatchDurationRemaining = watchDurationRemaining;
	}

	public String getmSuId() {
		return mSuId;
	}

	public void setmSuId(String mSuId) {
		this.mSuId = mSuId;
	}

	/**
	 * Returns the milliseconds of the time of day relative to the epoch, in the local time zone.
	 * For example, "01:00:00" in UTC+1 gives 0.
	 */
	public Long getWatchTimeFrameBeginDate() {
		return getDateFromString(mWatchTimeFrameBegin);
	}

	public Long getWatchTimeFrameEndDate() {
		return getDateFromString(mWatchTimeFrameEnd);
	}

	/**
	 * Re-initialize the values for watchDurationRemaining and Consumed with
	 * start values.
	 */
	public void resetWatchDurationValues() {
		// The remaining time goes back to the full duration, so the duration must already be set
		// in seconds.
		setWatchDurationRemaining(getWatchDuration());
		setWatchDurationConsumed(0);
		setLesThan5MinutesRemaining(false);
	}

	@SuppressLint("SimpleDateFormat")
	private long getDateFromString(String timeString) {

		if (timeString == null) {
			// Missing values fall back to the default time.
			Log.i(TAG, " getDateFromString() timeString was null!!!");
			// A missing time is read as midnight, which gives the epoch-based value for 00:00:00.
			timeString = "00:00:00";
		}
		Log.i(TAG, " getDateFromString() timeString: " + timeString);

		Date date = null;
		try {
			// SimpleDateFormat is lenient by default, so "24:00:00" parses to the following day's
			// midnight, 86400000 ms after 00:00:00 in the same time zone.
			date = new SimpleDateFormat("HH:mm:ss").parse(timeString);
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable time is read as midnight, the same as a missing one.
			return getDateFromString("00:00:00");
		}

		// Parsing succeeded here, so date is set.
		return date.getTime();
	}

	@SuppressLint("SimpleDateFormat")
	private String getTimeString(Long timestampInMilliSeconds) {

		Date date = new Date();
		date.setTime(timestampInMilliSeconds);
		return new SimpleDateFormat("HH:mm:ss").format(date);
	}

	// get only the time-of-day value from current date and time.
	private long getCurrnetTime() {
		Log.d(TAG, " getCurrnetTime()");
		final Date currentDate = new Date();
		final long currentTime = currentDate.getTime();
		return getDateFromString(getTimeString(currentTime));
	}

	@Override
	public String toString() {
		return mWatchTimeFrameBegin + "-" + mWatchTimeFrameEnd + " " + mWatchDuration + "*" + mWatchDurationRemaining
				+ "remains*" + mWatchDurationConsumed + "consumed";
	}

	public boolean isLesThan5MinutesRemaining() {
		return mLesThan5MinutesRemaining;
	}

	public void setLesThan5MinutesRemaining(boolean mLesThan5MinutesRemaining) {
		this.mLesThan5MinutesRemaining = mLesThan5MinutesRemaining;
	}

	public String getWatchingDate() {
		return mWatchingDate;
	}

	public void setWatchingDate(String mWatchingDate) {
		this.mWatchingDate = mWatchingDate;
	}

}
