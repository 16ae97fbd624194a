// Stand-in for Audience Network's RewardedVideoAd: loading always succeeds; show plays the video
// through (impression, clicked, completed, closed) on the main looper and uses the ad up; destroy
// releases it unshown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
	private final String placementId;
	private RewardedVideoAdListener listener;
	private boolean loaded;

	public RewardedVideoAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}

	public void setAdListener(RewardedVideoAdListener listener) {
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
			listener.onLoggingImpression(this);
			listener.onAdClicked(this);
			// Every show completes here; Audience Network does only when the video finishes.
			listener.onRewardedVideoCompleted();
			listener.onRewardedVideoClosed();
		});
		return true;
	}
}
