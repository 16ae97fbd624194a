package br.com.draderex.tpnlibrary;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Map;

import org.love2d.android.Callback;

/**
 * What a store plugin offers Lua (the names of the platform store API); results reach the
 * listener given to the store's own init.
 */
public interface DraderexIAP {
	/**
	 * productList comes from a Lua array of strings. listener wraps the Lua function given as
	 * loadProducts' second argument.
	 */
	void loadProducts(@NonNull ArrayList<String> productList, @NonNull Callback listener);

	void purchase(@NonNull String productId);

	void purchaseSubscription(@NonNull String productId);

	void consumePurchase(@NonNull String productId);

	void restore();

	void finishTransaction(Map transactionMap);
}
