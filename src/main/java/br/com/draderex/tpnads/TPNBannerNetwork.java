package br.com.draderex.tpnads;

import android.support.annotation.NonNull;

/** Banners: prepared by location, one shown at a time at a gravity position. */
public interface TPNBannerNetwork {
	void prepareBanner(@NonNull String location);

	/**
	 * viewPosition is a gravity value.
	 */
	void showBanner(@NonNull String location, int viewPosition);

	/**
	 * Takes no location, since only one banner shows at a time.
	 */
	void destroyShownBanner();
}
