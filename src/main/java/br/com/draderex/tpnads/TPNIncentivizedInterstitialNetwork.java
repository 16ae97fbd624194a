package br.com.draderex.tpnads;

/** A network that serves one rewarded interstitial, with no location. */
public interface TPNIncentivizedInterstitialNetwork {
	void cacheIncentivizedInterstitial();

	/**
	 * Lua gets this value as hasIncentivizedInterstitialReady's result.
	 */
	boolean hasIncentivizedInterstitialReady();

	void showIncentivizedInterstitial();
}
