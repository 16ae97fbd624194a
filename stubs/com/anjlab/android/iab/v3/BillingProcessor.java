// Stand-in for the billing library's BillingProcessor, with an in-memory store: every product id
// is listed as a 0.99 USD in-app product (the store sells no subscriptions), nothing is paid, so a
// purchase of a product not owned fails with code 1 (cancelled). Only a test's own call to own()
// makes a product owned.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BillingProcessor {
	public interface IBillingHandler {
		void onProductPurchased(String productId, TransactionDetails details);

		void onPurchaseHistoryRestored();

		void onBillingError(int errorCode, Throwable error);

		void onBillingInitialized();
	}

	/** The store's side: owned products and subscriptions by product id. */
	private static final Map<String, TransactionDetails> ownedProducts = new ConcurrentHashMap<>();
	private static final Map<String, TransactionDetails> ownedSubscriptions = new ConcurrentHashMap<>();

	private final IBillingHandler handler;

	public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
		this.handler = handler;
		// Called before the constructor returns; the library reports this only after binding the
		// billing service.
		handler.onBillingInitialized();
	}

	/** For tests: the store records the product as bought by the user. */
	public static void own(String packageName, String productId, boolean subscription) {
		PurchaseData data = new PurchaseData();
		data.orderId = "GPA.local-" + productId;
		data.packageName = packageName;
		data.productId = productId;
		data.purchaseTime = new Date();
		data.purchaseState = PurchaseState.PurchasedSuccessfully;
		data.purchaseToken = "token-" + productId;
		String json = "{\"orderId\":\"" + data.orderId + "\",\"productId\":\"" + productId + "\"}";
		(subscription ? ownedSubscriptions : ownedProducts).put(productId, new TransactionDetails(new PurchaseInfo(json, "", data)));
	}

	private static List<SkuDetails> listing(ArrayList<String> productIds, boolean subscriptions) {
		// The store answers at most 20 ids a request.
		if (productIds.size() > 20) {
			throw new IllegalArgumentException("More than 20 product ids in one request");
		}
		List<SkuDetails> details = new ArrayList<>();
		for (String id : subscriptions ? new ArrayList<String>() : productIds) {
			details.add(new SkuDetails(id, id, "", "USD", 990000, "$0.99"));
		}
		return details;
	}

	public List<SkuDetails> getPurchaseListingDetailsOrThrow(ArrayList<String> productIds) {
		return listing(productIds, false);
	}

	public List<SkuDetails> getSubscriptionListingDetailsOrThrow(ArrayList<String> productIds) {
		return listing(productIds, true);
	}

	private boolean buy(String productId, Map<String, TransactionDetails> owned) {
		TransactionDetails details = owned.get(productId);
		if (details != null) {
			// The result reaches the handler inside purchase(), with no purchase screen; the
			// library reports it through handleActivityResult.
			handler.onProductPurchased(productId, details);
		} else {
			handler.onBillingError(1, null);
		}
		return details != null;
	}

	public boolean purchase(Activity activity, String productId) {
		return buy(productId, ownedProducts);
	}

	public boolean subscribe(Activity activity, String productId) {
		return buy(productId, ownedSubscriptions);
	}

	/** True when the store consumed an owned in-app product. */
	public boolean consumePurchase(String productId) {
		return ownedProducts.remove(productId) != null;
	}

	public boolean loadOwnedPurchasesFromGoogle() {
		return true;
	}

	public List<String> listOwnedProducts() {
		return new ArrayList<>(ownedProducts.keySet());
	}

	public List<String> listOwnedSubscriptions() {
		return new ArrayList<>(ownedSubscriptions.keySet());
	}

	public TransactionDetails getPurchaseTransactionDetails(String productId) {
		return ownedProducts.get(productId);
	}

	public TransactionDetails getSubscriptionTransactionDetails(String productId) {
		return ownedSubscriptions.get(productId);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void release() {
	}
}
