// Stand-in for the billing library's PurchaseData: one purchase as the store describes it.
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {
	public String orderId;
	public String packageName;
	public String productId;
	public Date purchaseTime;
	public PurchaseState purchaseState;
	public String purchaseToken;
}
