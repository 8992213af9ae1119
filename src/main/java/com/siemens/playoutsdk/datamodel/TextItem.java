package com.siemens.playoutsdk.datamodel;

import java.io.Serializable;

/**
 * A text of a notification message; the id names the popup and the text slot (e.g. mp_gen_notif/header_01).
 */
public class TextItem implements Serializable {

	/**
	 * Changing this id makes earlier serialized texts fail to deserialize.
	 */
	private static final long serialVersionUID = -6612580120431148127L;

	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
