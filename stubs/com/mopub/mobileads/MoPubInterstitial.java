// Stand-in for MoPub's MoPubInterstitial: loading always succeeds; show plays a loaded ad through
// (shown, clicked, dismissed) on the main looper; destroy releases it unshown.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {
	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private InterstitialAdListener listener;
	private boolean ready;

	/**
	 * The activity and ad unit id are ignored here, whereas MoPub requests ads for that unit.
	 */
	public MoPubInterstitial(Activity activity, String adUnitId) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(() -> {
			ready = true;
			listener.onInterstitialLoaded(this);
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void destroy() {
		ready = false;
	}

	public boolean show() {
		if (!ready) {
			return false;
		}
		ready = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.onInterstitialShown(this);
			listener.onInterstitialClicked(this);
			listener.onInterstitialDismissed(this);
		});
		return true;
	}
}
