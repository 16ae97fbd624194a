// Stand-in for the billing library's PurchaseInfo: the store's signed response and what it says.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
	public final String responseData;
	public final String signature;
	public final PurchaseData purchaseData;

	public PurchaseInfo(String responseData, String signature, PurchaseData purchaseData) {
		this.responseData = responseData;
		this.signature = signature;
		this.purchaseData = purchaseData;
	}
}
