/*
 * Holds one icon entry with id, URL, language, a localized name and flags, filled either by Gson
 * through the serialized names or by an XML parser through XmlParseable. The parser calls
 * processElementStart for each child element, and when that returns this, it later passes the
 * element's collected text to processElementEnd, which stores it in the matching field. The state
 * is kept as an int and converted to and from text by set_state and get_state, which map the two
 * word forms to fixed codes.
 */
package com.siemens.components.tools.datamodel;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class IconItem implements Serializable, XmlParseable {

	private static final long serialVersionUID = -7222227503498667838L;

	public static final String ICON_BANNER = "Banner";
	public static final String ICON_THUMBNAIL = "Thumb";
	public static final String ICON_POSTER = "poster";
	public static final String ICON_POSTER_LS = "posterLs";


	@SerializedName("-id")
	public String _id = "";
	@SerializedName("url")
	public String _url = "";

	protected String _language = "";
	protected boolean _selected = false;
	protected boolean _fast_switch = false;

	public TextWithLang name;
	
	public int state;

	public String get_name() {
		return name != null ? name.text : null;
	}

	public void set_name(String _name) {
		if (name == null) name = new TextWithLang();
		name.text = _name;
	}

	public String get_url() {
		return _url;
	}

	public void set_url(String _url) {
		this._url = _url;
	}

	/**
	 * Reverse of set_state: 100 gives "selected", 101 gives "unselected", and any other value
	 * gives its decimal text, so a state of 0 yields "0".
	 */
	public String get_state() {
		// internally this is an integer value, it is returned as string
		switch (state) {
		case 100: return "selected";
		case 101: return "unselected";
		default: return String.valueOf(state);
		}
	}

	public int getState() {
		return state;
	}
	
	/**
	 * For example, "selected" stores 100, "42" stores 42, and "abc" or an empty string stores 0.
	 */
	public void set_state(String _state) {
		// internally this is an integer value, unknown strings are stored as 0
		if (TextUtils.isEmpty(_state)) {
			state = 0;
		} else if (TextUtils.equals(_state, "selected")) {
			state = 100;
		} else if (TextUtils.equals(_state, "unselected")) {
			state = 101;
		} else {
			try {
				state = Integer.parseInt(_state);
			} catch (Exception e) {
				state = 0;
			}
		}
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	/**
	 * Falls back to the URL when the id is null or empty, so an item parsed from XML, where only
	 * name, url and state are read, is still identified by its URL.
	 */
	public String get_id() {
		return _id != null && !_id.equals("") ? _id : _url;
	}

	public String get_language() {
		return _language;
	}

	public void set_language(String _language) {
		this._language = _language;
	}

	@SuppressLint("DefaultLocale")
	public void set_selected(String selected) {
		// Only a case-insensitive "true" sets the flag; null and any other text clear it.
		if(selected == null){
			this._selected = false;
		}
		else{
			if(selected.toLowerCase().equals("true")){
				this._selected = true;
			}
			else{
				this._selected = false;
			}
		}
	}
	
	@SuppressLint("DefaultLocale")
	public void set_fast_switch(String fast_switch) {
		if(fast_switch == null){
			this._fast_switch = false;
		}
		else{
			if(fast_switch.toLowerCase().equals("true")){
				this._fast_switch = true;
			}
			else{
				this._fast_switch = false;
			}
		}
	}

	public boolean is_selected() {
		return _selected;
	}

	public void set_selected(boolean _selected) {
		this._selected = _selected;
	}

	public boolean is_fast_switch() {
		return _fast_switch;
	}

	public void set_fast_switch(boolean _fast_switch) {
		this._fast_switch = _fast_switch;
	}

	@Override
	public void processElementEnd(String elementName, StringBuilder charsData) {
		if(elementName.equals("name")) {
			name = new TextWithLang();
			name.text = charsData.toString();
		} else if(elementName.equals("url")) {
			_url = charsData.toString();
		} else if (elementName.equals("state")) {
			if (!TextUtils.isEmpty(charsData)) {
				// Same handling as set_state: word forms, numbers, and 0 for unparsable text.
				set_state(charsData.toString());
			} else {
				state = 0;
			}
		}
	}

	@Override
	public XmlParseable processElementStart(String elementName, Attributes attributes) {
		// Claims only the three elements that processElementEnd reads, and returns null for all
		// others.
		if(elementName.equals("name") || elementName.equals("url") || elementName.equals("state")) return this;
		return null;
	}
}
