/*
 * Describes one selectable language with an id, display name, weight and selection flag, read by
 * Gson from the "-id", "#text", "-weight" and "-lang" keys.
 */
package com.siemens.components.tools.datamodel;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Language implements Serializable {

	private static final long serialVersionUID = -5322232809534309490L;

    @SerializedName("-id")
	protected String _id;
    
    @SerializedName("#text")
	protected String _name;
    
    @SerializedName("-weight")
	protected String _weight;
	
	@SerializedName("-lang")
	public String lang;

    protected boolean _selected;
	
	/**
	 * set_name("") is ignored, so a new Language has a null name; the weight starts as the text
	 * "0".
	 */
	public Language() {
		set_id("");
		set_name("");
		set_weight(0);
		set_selected(false);
	}
	
	public void set_id(String _id) {
		this._id = _id;
	}

	public String get_id() {
		return _id;
	}

	public void set_name(String _name) {
		// Null or empty names are ignored and the previous name is kept.
		if ((_name != null) && (_name.length() > 0)) this._name = _name;
	}

	public String get_name() {
		return _name;
	}
	
	public void set_weight(int _weight) {
		this._weight = String.valueOf(_weight);
	}

	/**
	 * Parses the stored text on each call: "5" gives 5, while null, empty or non-numeric text
	 * gives 0.
	 */
	public int get_weight() {
		int weight = 0;
		if (!TextUtils.isEmpty(_weight)) {
			try {
				weight = Integer.parseInt(_weight);
			} catch (NumberFormatException e) {
				// not a number: weight stays 0
			}
		}
		return weight;
	}
	
	public void set_selected(boolean _selected) {
		this._selected = _selected;
	}

	public boolean is_selected() {
		return _selected;
	}

}
