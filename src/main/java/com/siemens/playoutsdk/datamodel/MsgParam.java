package com.siemens.playoutsdk.datamodel;

import java.io.Serializable;

/**
 * A parameter of a message unit; the index attribute gives its place in the message text.
 */
public class MsgParam implements Serializable {

	private static final long serialVersionUID = 2236907745710843118L;

	/**
	 * The index is kept as the raw attribute text, not as a number.
	 */
	private String index;

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
