/*
 * Describes one jump-to time point with an id, type, language, timestamp and position, all empty
 * or zero after construction.
 */
package com.siemens.components.tools.datamodel;

import java.io.Serializable;

public class TimePointItem implements Serializable {

	private static final long serialVersionUID = -1211166565682617842L;
	
	/**
	 * These are the expected values for _type, but set_type accepts any string and does not check
	 * it against them.
	 */
	public static final String TYPE_EPG_EVENT_START = "epg_event";
	public static final String TYPE_IMPLICIT = "implicit";
	public static final String TYPE_OTHER = "other";

	protected String _id;
	protected String _type;			// the type of the "Jump-To-TimePoint", e.g. TYPE_IMPLICIT, TYPE_EPG_EVENT_START, or TYPE_OTHER
	protected String _lang;
	protected long _timestamp;
	protected long _position;

	public TimePointItem() {
		_id = "";
		_type = "";		
		_lang = "";
		_timestamp = 0;
		_position = 0;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String get_type() {
		return _type;
	}

	public void set_type(String _type) {
		this._type = _type;
	}

	public long get_timestamp() {
		return _timestamp;
	}

	public void set_timestamp(long _timestamp) {
		this._timestamp = _timestamp;
	}

	/**
	 * Static accessor for the serialization version constant, not tied to any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public long get_position() {
		return _position;
	}

	public void set_position(long _position) {
		this._position = _position;
	}

	public String get_lang() {
		return _lang;
	}

	public void set_lang(String _lang) {
		this._lang = _lang;
	}
	
	
}
