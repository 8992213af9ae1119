package com.siemens.playoutsdk.datamodel.vod;

import java.io.Serializable;

/**
 * A TV channel an asset refers to: id from the attribute, name from the channel element's text.
 */
public class Channel implements Serializable {

	private static final long serialVersionUID = -8807217546103858263L;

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
