/* Stand-in for the Amazon In-App Purchasing SDK (not served): a billing stand-in that answers unpaid. */
package com.amazon.device.iap.model;

import java.util.Map;

public final class ProductDataResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	private final RequestStatus mStatus;
	private final Map<String, Product> mProducts;

	public ProductDataResponse(RequestStatus status, Map<String, Product> products) {
		mStatus = status;
		mProducts = products;
	}

	public RequestStatus getRequestStatus() {
		return mStatus;
	}

	public Map<String, Product> getProductData() {
		return mProducts;
	}
}
