package com.siemens.playoutsdk.datamodel;

import java.io.Serializable;

/**
 * A link of a notification message, with the id it is looked up by.
 */
public class UriItem implements Serializable {

	/**
	 * Changing this id makes earlier serialized links fail to deserialize.
	 */
	private static final long serialVersionUID = 8146120345896871402L;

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
