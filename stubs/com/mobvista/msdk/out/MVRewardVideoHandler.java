// Stand-in for Mobvista's MVRewardVideoHandler: loading always succeeds; show plays a loaded video
// through (shown, clicked, closed complete) and fails otherwise, on the main looper. A test that sets
// showFails plays a loaded video that still fails to show.
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MVRewardVideoHandler {
	private final String unitId;
	private RewardVideoListener listener;
	private boolean loaded;
	public static boolean showFails;

	public MVRewardVideoHandler(Context context, String unitId) {
		this.unitId = unitId;
	}

	public void setRewardVideoListener(RewardVideoListener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			listener.onVideoLoadSuccess(unitId);
		});
	}

	public boolean isReady() {
		return loaded;
	}

	public void show(String rewardId) {
		boolean wasLoaded = loaded;
		loaded = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!wasLoaded || showFails) {
				listener.onShowFail("not loaded");
				return;
			}
			listener.onAdShow();
			listener.onVideoAdClicked(unitId);
			listener.onAdClose(true, "reward", 1);
		});
	}
}
