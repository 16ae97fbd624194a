// Stand-in for Vungle's VunglePub: loading a placement always makes it playable; playing a playable
// one plays it through (start, then end viewed and clicked), another is unable to play. Listener
// calls run on the main looper; while paused (onPause) they wait for onResume.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;

public class VunglePub {
	private static final VunglePub instance = new VunglePub();
	private final HashSet<String> playable = new HashSet<>();
	private final ArrayList<Runnable> held = new ArrayList<>();
	private VungleAdEventListener[] listeners = {};
	private boolean paused;

	public static VunglePub getInstance() {
		return instance;
	}

	private void post(Runnable r) {
		if (paused) {
			held.add(r);
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/**
	 * Always succeeds here and ignores appId and placements, unlike Vungle.
	 */
	public void init(Context context, String appId, String[] placementIds, VungleInitListener listener) {
		post(listener::onSuccess);
	}

	public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
		listeners = eventListeners;
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
		for (Runnable r : held) {
			post(r);
		}
		held.clear();
	}

	public boolean isAdPlayable(String placementId) {
		return playable.contains(placementId);
	}

	public void loadAd(String placementId) {
		playable.add(placementId);
		post(() -> {
			for (VungleAdEventListener listener : listeners) {
				listener.onAdAvailabilityUpdate(placementId, true);
			}
		});
	}

	public void playAd(String placementId, Object adConfig) {
		boolean play = playable.remove(placementId);
		post(() -> {
			for (VungleAdEventListener listener : listeners) {
				if (play) {
					listener.onAdStart(placementId);
					listener.onAdEnd(placementId, true, true);
				} else {
					listener.onUnableToPlayAd(placementId, "not loaded");
				}
			}
		});
	}
}
