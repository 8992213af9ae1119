/* Stand-in for the Amazon In-App Purchasing SDK (not served): a billing stand-in that answers unpaid. */
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
	private final String mId = UUID.randomUUID().toString();

	@Override
	public String toString() {
		return mId;
	}
}
