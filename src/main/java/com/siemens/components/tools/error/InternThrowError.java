/*
 * Checked exception that reads its title and text from the NOTIF_SERVER_ERROR_TITLE and
 * NOTIF_SERVER_ERROR_TEXT string resources, so the constructor message has no effect on either.
 */
package com.siemens.components.tools.error;

import android.content.res.Resources;

import com.siemens.ComponentLibrary.R;

public class InternThrowError extends CommonError {

	private static final long serialVersionUID = 8557527866951687613L;
	public InternThrowError(String msg) {
		super(msg);
	}
	
	public InternThrowError() {
		super("");
	}
	
	@Override
	public String getTitle(Resources res) {
		return res.getString(R.string.NOTIF_SERVER_ERROR_TITLE);
	}
	
	@Override
	public String getText(Resources res) {
		return res.getString(R.string.NOTIF_SERVER_ERROR_TEXT);
	}

}
