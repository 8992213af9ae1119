/* Stand-in for the Amazon In-App Purchasing SDK (not served): a billing stand-in that answers unpaid. */
package com.amazon.device.iap.model;

/**
 * Holds only the SKU, without the SDK's price and title.
 */
public final class Product {
	private final String mSku;

	public Product(String sku) {
		mSku = sku;
	}

	@Override
	public String toString() {
		return mSku;
	}
}
