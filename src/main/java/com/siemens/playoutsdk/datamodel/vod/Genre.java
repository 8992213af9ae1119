package com.siemens.playoutsdk.datamodel.vod;

import java.io.Serializable;

/**
 * A genre of an asset or asset list: id from the attribute, name from the genre element's text.
 */
public class Genre implements Serializable {

	private static final long serialVersionUID = 1364830412570921647L;

	/**
	 * Both values are kept as sent and stay null until set.
	 */
	private String id;
	private String name;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
