// Stand-in for the billing library's SkuDetails: a product listing (priceLong is micros).
package com.anjlab.android.iab.v3;

public class SkuDetails {
	public final String productId;
	public final String title;
	public final String description;
	public final String currency;
	public final long priceLong;
	public final Double priceValue;
	public final String priceText;

	public SkuDetails(String productId, String title, String description, String currency, long priceLong, String priceText) {
		this.productId = productId;
		this.title = title;
		this.description = description;
		this.currency = currency;
		this.priceLong = priceLong;
		this.priceValue = priceLong / 1000000.0;
		this.priceText = priceText;
	}
}
