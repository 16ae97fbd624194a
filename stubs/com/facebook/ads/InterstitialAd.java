// Stand-in for Audience Network's InterstitialAd: loading always succeeds; show plays it through
// (displayed, impression, clicked, dismissed) on the main looper and uses the ad up; destroy
// releases it unshown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final String placementId;
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			listener.onAdLoaded(this);
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void destroy() {
		loaded = false;
	}

	public boolean show() {
		if (!loaded) {
			return false;
		}
		loaded = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.onInterstitialDisplayed(this);
			listener.onLoggingImpression(this);
			// A click fires every time here; Audience Network reports only real taps.
			listener.onAdClicked(this);
			listener.onInterstitialDismissed(this);
		});
		return true;
	}
}
