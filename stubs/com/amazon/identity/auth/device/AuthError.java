/* Stand-in for Login with Amazon (not served): a sign-in stand-in that authorises one local identity. */
package com.amazon.identity.auth.device;

import android.os.Bundle;

public class AuthError extends Exception {
	private static final long serialVersionUID = 1L;
	public static final String BUNDLE_KEY_ERROR = "AUTH_ERROR";

	public AuthError(String message) {
		super(message);
	}

	/** The error a failed request's bundle carries. */
	public static AuthError extractError(Bundle bundle) {
		return new AuthError(bundle.getString(BUNDLE_KEY_ERROR, "unknown error"));
	}
}
