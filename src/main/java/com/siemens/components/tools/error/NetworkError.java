/*
 * CommonError subclass that takes its title and text from the NOTIF_NETWORK_ERROR string resources
 * and also carries a restart-activity flag that callers can set and query.
 */
package com.siemens.components.tools.error;

import android.content.res.Resources;

import com.siemens.ComponentLibrary.R;

public class NetworkError extends CommonError {

	private static final long serialVersionUID = -8362000121936511116L;

	/**
	 * Starts false and changes only through setRestartActivity; shouldRestartActivity just reports
	 * the stored value.
	 */
	private boolean restartActivity = false;
	
	public NetworkError(String msg) {
		super(msg);
	}
	
	public void setRestartActivity(boolean b) {
		restartActivity = b;
	}
	
	public boolean shouldRestartActivity() {
		return restartActivity;
	}
	
	@Override
	public String getTitle(Resources res) {
		return res.getString(R.string.NOTIF_NETWORK_ERROR_TITLE);
	}
	
	@Override
	public String getText(Resources res) {
		return res.getString(R.string.NOTIF_NETWORK_ERROR_TEXT);
	}
	
}
