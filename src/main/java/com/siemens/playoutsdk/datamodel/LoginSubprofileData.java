/*
 * Carries a subprofile id and a PIN hash byte array. The array is kept by reference and stays null
 * after the no-argument constructor, which sets suid to "".
 */
package com.siemens.playoutsdk.datamodel;

import java.io.Serializable;

public class LoginSubprofileData implements Serializable {

	/**
	 * this class is used preparing the login data
	 */

	private static final long serialVersionUID = 2456926840187806402L;
	private String suid;
	private byte[] pin;

	public LoginSubprofileData() {
		suid = "";
	}

	public LoginSubprofileData(String u_id, byte[] pw) {
		suid = u_id;
		setPinHash(pw);
	}

	public String getSuid() {
		return suid;
	}

	public void setSuid(String lSuid) {
		suid = lSuid;
	}

	public byte[] getPinHash() {
		return pin;
	}

	public void setPinHash(byte[] pinHash) {
		pin = pinHash;
	}
}
