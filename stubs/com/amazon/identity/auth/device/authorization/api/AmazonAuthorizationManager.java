/* Stand-in for Login with Amazon (not served): a sign-in stand-in that authorises one local identity. */
package com.amazon.identity.auth.device.authorization.api;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Signs in the one local identity of its settings (system properties amazon.identity.user_id,
 * amazon.identity.name, amazon.identity.email, amazon.identity.postal_code). authorize grants the
 * asked scopes; getToken and getProfile then answer for that identity until the state is cleared.
 */
public class AmazonAuthorizationManager {

	private static String sToken;

	public AmazonAuthorizationManager(Context context, Bundle options) {
	}

	/**
	 * This stub grants at once, with no sign-in page, and ignores the scopes and options; the SDK
	 * asks the user before it calls onSuccess.
	 */
	public void authorize(String[] scopes, Bundle options, final AuthorizationListener listener) {
		sToken = "Atza|" + UUID.randomUUID();
		final Bundle response = new Bundle();
		response.putString(AuthzConstants.BUNDLE_KEY.TOKEN.val, sToken);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onSuccess(response);
			}
		});
	}

	/**
	 * This stub never calls the listener and answers only through the completed Future, while the
	 * SDK also reports the result to the listener.
	 */
	public Future<Bundle> getToken(String[] scopes, AuthorizationListener listener) {
		Bundle bundle = new Bundle();
		if (sToken == null)
		{
			bundle.putSerializable(AuthzConstants.BUNDLE_KEY.FUTURE.val, AuthzConstants.FUTURE_TYPE.ERROR);
		}
		else
		{
			bundle.putSerializable(AuthzConstants.BUNDLE_KEY.FUTURE.val, AuthzConstants.FUTURE_TYPE.SUCCESS);
			bundle.putString(AuthzConstants.BUNDLE_KEY.TOKEN.val, sToken);
		}
		return CompletableFuture.completedFuture(bundle);
	}

	public Future<Bundle> getProfile(AuthorizationListener listener) {
		Bundle bundle = new Bundle();
		if (sToken == null)
		{
			bundle.putSerializable(AuthzConstants.BUNDLE_KEY.FUTURE.val, AuthzConstants.FUTURE_TYPE.ERROR);
			bundle.putString(com.amazon.identity.auth.device.AuthError.BUNDLE_KEY_ERROR, "not authorized");
			return CompletableFuture.completedFuture(bundle);
		}
		Bundle profile = new Bundle();
		profile.putString(AuthzConstants.PROFILE_KEY.USER_ID.val, System.getProperty("amazon.identity.user_id", "amzn1.account.local"));
		profile.putString(AuthzConstants.PROFILE_KEY.NAME.val, System.getProperty("amazon.identity.name", "Alex Beispiel"));
		profile.putString(AuthzConstants.PROFILE_KEY.EMAIL.val, System.getProperty("amazon.identity.email", "alex@example.org"));
		profile.putString(AuthzConstants.PROFILE_KEY.POSTAL_CODE.val, System.getProperty("amazon.identity.postal_code", "10115"));
		bundle.putSerializable(AuthzConstants.BUNDLE_KEY.FUTURE.val, AuthzConstants.FUTURE_TYPE.SUCCESS);
		bundle.putBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val, profile);
		return CompletableFuture.completedFuture(bundle);
	}

	public Future<Bundle> clearAuthorizationState(AuthorizationListener listener) {
		sToken = null;
		Bundle bundle = new Bundle();
		bundle.putSerializable(AuthzConstants.BUNDLE_KEY.FUTURE.val, AuthzConstants.FUTURE_TYPE.SUCCESS);
		return CompletableFuture.completedFuture(bundle);
	}
}
