package br.com.draderex.tpnads;

/** A network that serves interstitials; location may be null (see InterstitialWrapper). */
public interface TPNInterstitialNetwork {
	void cacheInterstitial(String location);

	/**
	 * Returned straight to Lua; location may be null here too.
	 */
	boolean hasInterstitialReady(String location);

	void showInterstitial(String location);
}
