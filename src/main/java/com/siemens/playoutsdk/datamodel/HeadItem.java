package com.siemens.playoutsdk.datamodel;

import java.io.Serializable;

/**
 * A name/value pair of the order head of a reply.
 */
public class HeadItem implements Serializable {

	/**
	 * Changing this id makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4410385726184302231L;

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
