/*
 * Carries a user name, a password hash as a byte array and a social network type for login.
 * setSocialNetworkType turns null or empty into "", and the two-argument constructor passes "" as
 * the type.
 */
package com.siemens.playoutsdk.datamodel;

import java.io.Serializable;

public class LoginData implements Serializable {

	/**
	 * this class is used preparing the login data
	 */

	private static final long serialVersionUID = 2456926840187806402L;
	private String userName;
	/**
	 * The array is stored and returned by reference, not copied, and it stays null after the
	 * no-argument constructor.
	 */
	private byte[] pwHash;
	private String mSocialNetworkType;

	public LoginData() {
		userName = "";
		mSocialNetworkType="";
	}

	public LoginData(String u_id, byte[] pw, String socialNetworkType) {
		userName = u_id;
		setPwHash(pw);
		setSocialNetworkType(socialNetworkType);
	}

	public LoginData(String u_id, byte[] pw) {
		this(u_id, pw, "");
	}


	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public byte[] getPwHash() {
		return pwHash;
	}

	public void setPwHash(byte[] pwHash) {
		this.pwHash = pwHash;
	}

	public String getSocialNetworkType() {
		return mSocialNetworkType;
	}

	public void setSocialNetworkType(String mNetworkType) {
		if ((mNetworkType == null) || mNetworkType.isEmpty()) {
			this.mSocialNetworkType = "";
		}
		else {
			this.mSocialNetworkType = mNetworkType;					
		}
	}	
}
