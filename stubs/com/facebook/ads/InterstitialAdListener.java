// Stand-in for Audience Network's InterstitialAdListener: also hears the interstitial shown and dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
	void onInterstitialDisplayed(Ad ad);

	void onInterstitialDismissed(Ad ad);
}
