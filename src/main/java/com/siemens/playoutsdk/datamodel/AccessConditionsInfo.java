/*
 * Holds one serializable maximum sub-account count, which stays -1 until setMaxSubAccounts is
 * called.
 */
package com.siemens.playoutsdk.datamodel;

import java.io.Serializable;

public class AccessConditionsInfo implements Serializable {
	
	private static final long serialVersionUID = -5287354104815911866L;
	private int mMaxSubAccounts = -1;
	
	public int getMaxSubAccount(){
		return mMaxSubAccounts;
	}
	
	public void setMaxSubAccounts(int maxSubAccounts){
		mMaxSubAccounts = maxSubAccounts;
	}

}
