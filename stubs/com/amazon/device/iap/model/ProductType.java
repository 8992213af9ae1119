/* Stand-in for the Amazon In-App Purchasing SDK (not served): a billing stand-in that answers unpaid. */
package com.amazon.device.iap.model;

/**
 * Only SUBSCRIPTION; the SDK also has CONSUMABLE and ENTITLED.
 */
public enum ProductType {
	SUBSCRIPTION
}
