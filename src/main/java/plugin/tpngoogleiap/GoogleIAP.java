/*
 * Bridges Google Play billing, through the anjlab BillingProcessor library, to an IAP interface
 * called from Lua, reporting results as maps passed to callbacks. init stores the module callback
 * and creates the processor with this object as its billing handler, so init must precede every
 * other call. Purchases, subscriptions, restores, consumption and product lookups run on AsyncTask
 * background threads. Purchase results, billing errors, consumptions and restores reach the module
 * callback as events named "storeTransaction". The constructor registers for activity events so
 * billing results from the activity are forwarded and onDestroy can release the processor and
 * clear both fields.
 */
package plugin.tpngoogleiap;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.DraderexIAP;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.love2d.android.Callback;

public class GoogleIAP implements TPNActivityListener,
        BillingProcessor.IBillingHandler,
        DraderexIAP {

    private static final String TAG = "GoogleIAP";
	
	/**
	 * Both fields are set by init and set back to null by onDestroy.
	 */
	private BillingProcessor billingProcessor = null;
    private Callback moduleListener = null;

    public GoogleIAP() {
        // Registering here means this instance receives onActivityResult and onDestroy even before
        // init is called.
        TPNEnvironment.registerActivityListeners(this);
    }

	@NonNull
	private String purchaseStateToString(PurchaseState state) {
		// Any state other than the three handled below is reported as "unknown".
		String purchaseState = "unknown";

		switch(state) {
			case PurchasedSuccessfully:
				purchaseState = "purchased";
			break;
			case Canceled:
				purchaseState = "cancelled";
			break;
			case Refunded:
				purchaseState = "refunded";
			break;
		}

		return purchaseState;
	}

	@NonNull
	private Map<String, Object> skuDetailsToMap(SkuDetails details) {
		Map<String, Object> detailsMap = new HashMap<>();

		// The first five keys are the common product fields; the Android-specific block adds the
		// raw micro-unit price and the currency code.
		detailsMap.put("title",  details.title);
		detailsMap.put("description",  details.description);
		detailsMap.put("price",  details.priceValue);
		detailsMap.put("localizedPrice",  details.priceText);
		detailsMap.put("productIdentifier",  details.productId);

		// Android Specific
		detailsMap.put("priceAmountMicros",  details.priceLong);
		detailsMap.put("priceCurrencyCode",  details.currency);

		return detailsMap;
	}

	@NonNull
	private Map<String, Object> transactionDetailsToMap(TransactionDetails details) {
		// Passing null makes the state come from the purchase data rather than from the caller.
		return transactionDetailsToMap(details, null);
	}

	@NonNull
	private Map<String, Object> transactionDetailsToMap(TransactionDetails details, String state) {
		Map<String, Object> transactionMap = new HashMap<>();
		PurchaseData purchaseData = details.purchaseInfo.purchaseData;

		transactionMap.put("identifier", purchaseData.orderId);
		transactionMap.put("packageName", purchaseData.packageName);
		transactionMap.put("productIdentifier", purchaseData.productId);

		// The date is epoch milliseconds from Date.getTime and is left out when the purchase has
		// no time.
		if (purchaseData.purchaseTime != null) {
			transactionMap.put("date", purchaseData.purchaseTime.getTime());
		}

		// An explicit state wins over the stored one; restore passes "restored" so replayed
		// purchases are told apart from new ones.
		if (state != null) {
			transactionMap.put("state", state);
		} else {
			transactionMap.put("state", purchaseStateToString(purchaseData.purchaseState));
		}

		// Android specific
		transactionMap.put("token", purchaseData.purchaseToken);
		// The same response text is stored under both originalJson and receipt, and the signature
		// sits beside it for verification.
		transactionMap.put("originalJson", details.purchaseInfo.responseData);

		// Receipt
		transactionMap.put("receipt", details.purchaseInfo.responseData);
		transactionMap.put("signature", details.purchaseInfo.signature);

		return transactionMap;
	}

	@NonNull
	private List<SkuDetails> buildListingDetails(ArrayList<String> productList) {
		List<SkuDetails> listingDetails = new ArrayList<>();
		// One batch list is cleared and refilled on each pass instead of allocating a new one.
		ArrayList<String> auxProductList = new ArrayList<>();

		//Products are requested in batches of at most 20, so several
		//calls to the billingProcessor library may be needed.

		for(int counter = 0; counter < productList.size(); counter += 20) {
			auxProductList.clear();

			int restriction = 20;

			// The last batch is clamped to the items left so subList never runs past the end.
			if ((productList.size() - counter) <= restriction) {
				restriction = productList.size() - counter;
			}

			auxProductList.addAll(productList.subList(counter, (counter + restriction)));

			// Each batch is queried twice, once as in-app products and once as subscriptions; an
			// exception is logged and only that query's results are lost, while a null processor
			// stops the loop and returns what was gathered so far.
			try {
				//In-Apps products
				if (billingProcessor != null) {
					listingDetails.addAll(billingProcessor.getPurchaseListingDetailsOrThrow(auxProductList));
				} else {
					break;
				}

			} catch (Exception e) {
				Log.i(TAG, "Unable to getPurchaseListingDetails: " + e);
			}

			try {
				//Subscriptions products
				if (billingProcessor != null) {
					listingDetails.addAll(billingProcessor.getSubscriptionListingDetailsOrThrow(auxProductList));
				} else {
					break;
				}

			} catch (Exception e) {
				Log.i(TAG, "Unable to getSubscriptionListingDetails: " + e);
			}
		}

		return listingDetails;
	}

	// BillingProcessor.IBillingHandler
    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails transactionDetails) {
		// The event holds the name plus the transaction map, with state taken from the purchase
		// data.
		Map<String, Object> transactionEvent = new HashMap<>();

		transactionEvent.put("name", "storeTransaction");
		transactionEvent.put("transaction", transactionDetailsToMap(transactionDetails));

		moduleListener.invokeWith(transactionEvent);
	}

    @Override
    public void onPurchaseHistoryRestored() {}

    @Override
    public void onBillingError(int errorCode, Throwable error) {
		// The raw library error code is passed as errorType and also appended to the message text.
		Map<String, Object> errorEvent = new HashMap<>();
		errorEvent.put("state", "failed");
		errorEvent.put("errorType", errorCode);
		errorEvent.put("errorString", "An error has occurred during your purchase." + " Code: " + errorCode);

		Map<String, Object> event = new HashMap<>();
		event.put("name", "storeTransaction");
		event.put("transaction", errorEvent);

		moduleListener.invokeWith(event);
	}

    @Override
    public void onBillingInitialized() {}

    // DraderexIAP
    public void init(Callback listener, String storeKeyAndroid) {
        // The callback is stored before the processor is built, so it is already in place for any
        // handler call.
        moduleListener = listener;
		billingProcessor = new BillingProcessor(TPNEnvironment.getActivity(), storeKeyAndroid, this);
	}

    @Override
    public void loadProducts(@NonNull final ArrayList<String> productList,
							 @NonNull final Callback listener) {

        // Runs on a background thread; invokeWith hands the listener's call to Lua's thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> listingDetails = buildListingDetails(productList);
                ArrayList<Map<String, Object>> products = new ArrayList<>();

                for(SkuDetails details : listingDetails) {
                    products.add(skuDetailsToMap(details));
                }

                Map<String, Object> eventDictionary = new HashMap<>();
                eventDictionary.put("products", products);

                listener.invokeWith(eventDictionary);
            }
        });
	}

    @Override
    public void finishTransaction(Map transactionMap) {}

    @Override
    public void consumePurchase(@NonNull final String productId) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// Consumption runs off the UI thread; only a true result raises an event, so a
				// failed consume reports nothing.
				boolean resolved = billingProcessor.consumePurchase(productId);

				if (resolved) {
					Map<String, Object> transactionMap = new HashMap<>();
					// The consumed event carries only its state, without the product ID.
					transactionMap.put("state", "consumed");

					Map<String, Object> event = new HashMap<>();
					event.put("name", "storeTransaction");
					event.put("transaction", transactionMap);

					moduleListener.invokeWith(event);
				}
			}
		});
	}

	// Activity Handlers
    @Override
    public void onCreate() { /* Used for TPNActivityListener */ }

    @Override
    public void onStart() { /* Used for TPNActivityListener */ }

    @Override
    public void onResume() { /* Used for TPNActivityListener */ }

    @Override
    public void onPause() { /* Used for TPNActivityListener */ }

    @Override
    public void onStop() { /* Used for TPNActivityListener */ }

    @Override
    public void onDestroy() {
		if (billingProcessor != null) {
			billingProcessor.release();
		}
		// Both fields are cleared even without a processor, so later calls need a fresh init.
		billingProcessor = null;
        moduleListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing results are forwarded only while a processor exists; before init or after
		// destroy they are dropped.
		if (billingProcessor != null) {
			billingProcessor.handleActivityResult(requestCode, resultCode, data);
		}
	}

	// In-App Purchase
    @Override
    public void restore() {
		// Runs asynchronously
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// Owned purchases are refreshed from the store before listing, so the loops below
				// see current products and subscriptions; entries without details are skipped, and
				// with nothing owned no event is sent.
				billingProcessor.loadOwnedPurchasesFromGoogle();

				ArrayList<TransactionDetails> transactionDetailsList = new ArrayList<>();

                for (String productId : billingProcessor.listOwnedProducts()) {
                    TransactionDetails productDetails = billingProcessor.getPurchaseTransactionDetails(productId);

                    if (productDetails != null) { transactionDetailsList.add(productDetails); }
                }

                for (String productId : billingProcessor.listOwnedSubscriptions()) {
                    TransactionDetails subscriptionDetails = billingProcessor.getSubscriptionTransactionDetails(productId);

                    if (subscriptionDetails != null) { transactionDetailsList.add(subscriptionDetails); }
                }

				// Call an event for every transaction detail restored
				for(TransactionDetails transactionDetails : transactionDetailsList) {
					Map<String, Object> event = new HashMap<>();
					event.put("name", "storeTransaction");
					event.put("transaction", transactionDetailsToMap(transactionDetails, "restored"));

					moduleListener.invokeWith(event);
				}
			}
		});
	}

    @Override
    public void purchase(@NonNull final String productId) {
		// Runs asynchronously
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// This only starts the purchase flow; the outcome arrives later through
				// onProductPurchased or onBillingError.
				billingProcessor.purchase(TPNEnvironment.getActivity(), productId);
			}
		});

	}

    @Override
    public void purchaseSubscription(@NonNull final String productId) {
		// Runs asynchronously
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// Subscriptions start the same way and report back through the same handler
				// callbacks.
				billingProcessor.subscribe(TPNEnvironment.getActivity(), productId);
			}
		});
	}
}
