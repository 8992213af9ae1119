/*
 * Adds XML parsing and string-based setters to the shared IconItem base. The name, url and state
 * elements are claimed in processElementStart, and their text goes through setName, setUrl and
 * setState in processElementEnd. Flags can be set from booleans or from strings, and name is
 * stored inside a TextWithLang object created on first use.
 */
package com.siemens.playoutsdk.datamodel;

import android.annotation.SuppressLint;

import com.siemens.components.tools.datamodel.TextWithLang;
import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class IconItem extends com.siemens.components.tools.datamodel.IconItem implements Serializable, XmlParseable {

	private static final long serialVersionUID = -7222227503498667838L;

	@SuppressLint("DefaultLocale")
	public void setSelected(String selected) {
		// Only a case-insensitive "true" sets the flag, so "TRUE" gives true while null, "yes" or
		// "1" give false.
		if (selected == null) {
			_selected = false;
		} else if (selected.toLowerCase().equals("true")) {
			_selected = true;
		} else {
			_selected = false;
		}
	}
	@SuppressLint("DefaultLocale")
	public void setFastSwitch(String fast_switch) {
		// Uses the same parsing as setSelected(String).
		if (fast_switch == null) {
			_fast_switch = false;
		} else if (fast_switch.toLowerCase().equals("true")) {
			_fast_switch = true;
		} else {
			_fast_switch = false;
		}
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getName() {
		// Returns null while no name has been set, otherwise the text part of the TextWithLang.
		return (name == null) ? null : name.text;
	}

	public void setName(String name) {
		// The TextWithLang is created on first use, so setName never writes through a null
		// reference; only its text is set here.
		if (this.name == null) {
			this.name = new TextWithLang();
		}
		this.name.text = name;
	}

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		_url = url;
	}

	public String getStateString() {
		return String.valueOf(state);
	}

	public void setState(String state) {
		set_state(state);
	}

	public boolean isSelected() {
		return _selected;
	}
	public void setSelected(boolean selected) {
		_selected = selected;
	}

	public boolean isFastSwitch() {
		return _fast_switch;
	}
	public void setFastSwitch(boolean fastSwitch) {
		_fast_switch = fastSwitch;
	}

	public String getLanguage() {
		return _language;
	}
	public void setLanguage(String lang) {
		_language = lang;
	}

	@Override
	public void processElementEnd(String name, StringBuilder charsData) {
		if (name.equals("name")) {
			setName(charsData.toString());
		} else if (name.equals("state")) {
			setState(charsData.toString());
		} else if (name.equals("url")) {
			setUrl(charsData.toString());
		}
	}

	@Override
	public XmlParseable processElementStart(String name, Attributes attr) {
		if (name.equals("name") || name.equals("url") || name.equals("state")) {
			return this;
		}
		return null;
	}
	
}
