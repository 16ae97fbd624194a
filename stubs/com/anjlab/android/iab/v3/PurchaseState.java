// Stand-in for the billing library's PurchaseState: the state the store recorded for a purchase.
package com.anjlab.android.iab.v3;

public enum PurchaseState {
	PurchasedSuccessfully, Canceled, Refunded, SubscriptionExpired
}
