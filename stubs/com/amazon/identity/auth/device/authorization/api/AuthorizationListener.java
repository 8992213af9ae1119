/* Stand-in for Login with Amazon (not served): a sign-in stand-in that authorises one local identity. */
package com.amazon.identity.auth.device.authorization.api;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

public interface AuthorizationListener {
	void onCancel(Bundle cancelBundle);

	void onSuccess(Bundle response);

	void onError(AuthError authError);
}
