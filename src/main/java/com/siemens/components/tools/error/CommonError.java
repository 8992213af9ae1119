/*
 * Base checked exception whose getTitle and getText return null; subclasses override them to build
 * user-facing strings from the Resources passed in.
 */
package com.siemens.components.tools.error;

import android.content.res.Resources;

public class CommonError extends Exception {

	private static final long serialVersionUID = 8557527866951687613L;
	public CommonError(String msg) {
		super(msg);
	}
	
	public CommonError() {
		super("");
	}

	public String getTitle(Resources res) {
		return null;
	}
	
	public String getText(Resources res) {
		return null;
	}
	
}
