// Stand-in for Mobvista's InterstitialListener: hears one interstitial's load, show, click and close.
package com.mobvista.msdk.out;

public interface InterstitialListener {
	void onInterstitialLoadSuccess();

	void onInterstitialLoadFail(String errorMsg);

	void onInterstitialClosed();

	void onInterstitialAdClick();

	void onInterstitialShowSuccess();

	void onInterstitialShowFail(String errorMsg);
}
