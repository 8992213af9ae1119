/*
 * Holds one player event and turns it into an MTag tree through generateMTag. Callers fill the
 * fields with setters, then generateMTag builds an "event" root. The action, value, stream and
 * mode children are always added. The position, time and watching-time children are each added
 * only when their field passes a check. Positions are sent as whole seconds, truncated by integer
 * division.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.MTag;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class PlayerNotifyItem implements Serializable, MTag.IMTagGenerator {

	private static final long serialVersionUID = -3690307071012755258L;

	/**
	 * These three start as empty strings, so their tags carry an empty value rather than null when
	 * no setter ran.
	 */
	private String action = "";
	private String value = "";
	private String stream = "";
	/**
	 * Both positions default to 0, which passes the >= 0 checks, so their tags are emitted unless
	 * a negative value is set to leave them out.
	 */
	private int positionFrom;
	private int positionTo;
	/**
	 * Only values above zero produce a tag, so the default 0 omits it.
	 */
	private int continuousWatchingTime;
	/**
	 * Stays null until set; while null, generateMTag adds no time tag.
	 */
	private Date time;
	/**
	 * Picks the mode tag, "offline" when true and "online" otherwise. The cancelled flag below
	 * plays no part in generateMTag.
	 */
	private boolean downloaded;
	private boolean cancelled;


	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getStream() {
		return stream;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	public int getPositionFrom() {
		return positionFrom;
	}

	public void setPositionFrom(int positionFrom) {
		this.positionFrom = positionFrom;
	}

	public int getPositionTo() {
		return positionTo;
	}

	public void setPositionTo(int positionTo) {
		this.positionTo = positionTo;
	}

	public int getContinuousWatchingTime() {
		return continuousWatchingTime;
	}

	public void setContinuousWatchingTime(int continuousWatchingTime) {
		this.continuousWatchingTime = continuousWatchingTime;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	public MTag generateMTag() {
		MTag rootTag = new MTag("event", new ArrayList<MTag>());
		// Logs the action on every call, before any tag is built.
		Logger.log("NotifyEvent", this.action);
		MTag tag = new MTag("action", this.action);
		rootTag.mCol.add(tag);
		tag = new MTag("value", this.value);
		rootTag.mCol.add(tag);
		tag = new MTag("stream", this.stream);
		rootTag.mCol.add(tag);
		// positions are kept in milliseconds, the tags carry seconds
		if (this.positionFrom >= 0) {
			tag = new MTag("from", "" + this.positionFrom / 1000);
			rootTag.mCol.add(tag);
		}
		if (this.positionTo >= 0) {
			tag = new MTag("up-to", "" + this.positionTo / 1000);
			rootTag.mCol.add(tag);
		}
		// Mode is added on every call, unlike the optional tags around it.
		tag = new MTag("mode", this.downloaded ? "offline" : "online");
		rootTag.mCol.add(tag);
		if (this.time != null) {
			// A fresh formatter per call keeps the non-thread-safe SimpleDateFormat unshared. The
			// trailing 'Z' is literal text, and it is correct only because the next line sets the
			// zone to UTC.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			tag = new MTag("time", df.format(this.time));
			rootTag.mCol.add(tag);
		}
		if (this.continuousWatchingTime > 0) {
			// Unlike the positions, this value is sent as-is, with no unit conversion.
			tag = new MTag("continuousWatchingTime", String.valueOf(this.continuousWatchingTime));
			rootTag.mCol.add(tag);
		}

		return rootTag;
	}
}
