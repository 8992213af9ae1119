/* Stand-in for Login with Amazon (not served): a sign-in stand-in that authorises one local identity. */
package com.amazon.identity.auth.device.authorization.api;

public final class AuthzConstants {
	public enum BUNDLE_KEY {
		FUTURE("com.amazon.identity.auth.device.authorization.future"),
		TOKEN("com.amazon.identity.auth.device.authorization.token"),
		PROFILE("com.amazon.identity.auth.device.authorization.profile");

		public final String val;

		BUNDLE_KEY(String val) {
			this.val = val;
		}
	}

	public enum FUTURE_TYPE {
		SUCCESS, ERROR, CANCEL
	}

	public enum PROFILE_KEY {
		NAME("name"), EMAIL("email"), USER_ID("user_id"), POSTAL_CODE("postal_code");

		public final String val;

		PROFILE_KEY(String val) {
			this.val = val;
		}
	}

	private AuthzConstants() {
	}
}
