/*
 * Exposes the shared Language base fields through getters and setters, and adds a weight that is
 * kept as an int but set and read as a string.
 */
package com.siemens.playoutsdk.datamodel;

import android.text.TextUtils;

import java.io.Serializable;

public class Language extends com.siemens.components.tools.datamodel.Language implements Serializable {

	private static final long serialVersionUID = -5322232809534309490L;

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getStringWeight() {
		return String.valueOf(get_weight());
	}

	public void setStringWeight(String weight) {
		// Null, empty or non-numeric text gives weight 0; for example "12" gives 12 and "abc"
		// gives 0.
		if (TextUtils.isEmpty(weight)) {
			set_weight(0);
		} else {
			try {
				set_weight(Integer.parseInt(weight));

			} catch (NumberFormatException e) {
				set_weight(0);
			}
		}
	}

	public boolean isSelected() {
		return _selected;
	}

	public void setSelected(boolean selected) {
		_selected = selected;
	}

	public Language() {
		super();
		// A new instance starts with empty strings, weight 0 and selected set to false.
		setId("");
		setName("");
		setStringWeight("");
		setSelected(false);
	}
}
