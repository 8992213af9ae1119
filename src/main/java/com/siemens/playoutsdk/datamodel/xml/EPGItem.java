package com.siemens.playoutsdk.datamodel.xml;

import java.io.Serializable;

/**
 * One programme event of the EPG: its id (the one getEPGDescription takes), title and start and end
 * time as the server sends them.
 */
public class EPGItem implements Serializable {

	private static final long serialVersionUID = 2093845160732913354L;

	private String eventId;
	private String title;
	/**
	 * Times stay strings. No format is checked or parsed here, so comparing them is up to the
	 * caller.
	 */
	private String start;
	private String end;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}
}
