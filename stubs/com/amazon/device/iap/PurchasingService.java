/* Stand-in for the Amazon In-App Purchasing SDK (not served): a billing stand-in that answers unpaid. */
package com.amazon.device.iap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * The store of this stand-in: one local customer (settings: system properties amazon.iap.user,
 * amazon.iap.marketplace). It offers every product asked for, but a purchase
 * fails and leaves no receipt, unless a test's own call setPurchaseSucceeds(true) lets it succeed.
 * Answers reach the listener on the main thread, as the store's do.
 */
public final class PurchasingService {

	/**
	 * Always true here; the SDK sets it by whether the app runs in the sandbox.
	 */
	public static final boolean IS_SANDBOX_MODE = true;

	private static PurchasingListener sListener;
	private static boolean sPurchaseSucceeds;
	private static final List<Receipt> sReceipts = new ArrayList<Receipt>();

	private PurchasingService() {
	}

	/** For tests only: lets the next purchases succeed (true) or fail unpaid (false, the default). */
	public static void setPurchaseSucceeds(boolean succeeds) {
		sPurchaseSucceeds = succeeds;
	}

	public static void registerListener(Context context, PurchasingListener listener) {
		sListener = listener;
	}

	private static UserData user() {
		return new UserData(System.getProperty("amazon.iap.user", "amzn1.local.customer"),
				System.getProperty("amazon.iap.marketplace", "DE"));
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	public static RequestId getUserData() {
		final RequestId id = new RequestId();
		post(new Runnable() {
			public void run() {
				if (sListener != null)
					sListener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, user()));
			}
		});
		return id;
	}

	public static RequestId getProductData(Set<String> skus) {
		final RequestId id = new RequestId();
		final Map<String, Product> products = new HashMap<String, Product>();
		for (String sku : skus)
			products.put(sku, new Product(sku));
		post(new Runnable() {
			public void run() {
				if (sListener != null)
					sListener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products));
			}
		});
		return id;
	}

	public static RequestId getPurchaseUpdates(boolean reset) {
		final RequestId id = new RequestId();
		// reset is ignored and every receipt is returned, unlike the SDK, where reset false gives
		// only those since the last call.
		final List<Receipt> receipts = new ArrayList<Receipt>(sReceipts);
		post(new Runnable() {
			public void run() {
				if (sListener != null)
					sListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
							PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user(), receipts, false));
			}
		});
		return id;
	}

	public static RequestId purchase(String sku) {
		final RequestId id = new RequestId();
		final Receipt receipt = sPurchaseSucceeds ? new Receipt(UUID.randomUUID().toString(), sku, new Date()) : null;
		if (receipt != null)
			sReceipts.add(receipt);
		post(new Runnable() {
			public void run() {
				if (sListener != null)
					sListener.onPurchaseResponse(new PurchaseResponse(receipt != null
							? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED, user(), receipt));
			}
		});
		return id;
	}

	/** The receipts of this store need no fulfilment to stay valid. */
	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
	}
}
