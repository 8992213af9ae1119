package com.siemens.playoutsdk.datamodel.swipe;

import java.io.Serializable;

/**
 * One swipe entry of a swipe reply: the action (e.g. play or pause) the paired device reports.
 */
public class SwipeItem implements Serializable {

	private static final long serialVersionUID = -6120484307813376236L;

	/**
	 * Kept as the text sent; null until set.
	 */
	private String action;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
