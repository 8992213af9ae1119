/* Stand-in for the Amazon In-App Purchasing SDK (not served): a billing stand-in that answers unpaid. */
package com.amazon.device.iap.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class Receipt {
	private final String mReceiptId, mSku;
	private final Date mPurchaseDate;

	public Receipt(String receiptId, String sku, Date purchaseDate) {
		mReceiptId = receiptId;
		mSku = sku;
		mPurchaseDate = purchaseDate;
	}

	public String getReceiptId() {
		return mReceiptId;
	}

	public String getSku() {
		return mSku;
	}

	/**
	 * Always SUBSCRIPTION here; the SDK gives each receipt's own type.
	 */
	public ProductType getProductType() {
		return ProductType.SUBSCRIPTION;
	}

	public Date getPurchaseDate() {
		return mPurchaseDate;
	}

	/** Receipts of this store are never cancelled. */
	public Date getCancelDate() {
		return null;
	}

	public boolean isCanceled() {
		return false;
	}

	public JSONObject toJSON() {
		try {
			return new JSONObject().put("receiptId", mReceiptId).put("sku", mSku).put("purchaseDate", mPurchaseDate.getTime());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
