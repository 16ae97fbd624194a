// Stand-in for MediaBrix's MediabrixAPI: loading a zone always makes its ad ready; showing a ready
// one plays it through (shown, clicked, reward confirmed, closed), another is unavailable. The
// latest initialize's listener hears it all on the main looper. A test that sets closedEarly plays a
// user who closes the ad before its end, so no reward is confirmed.
package com.mediabrix.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

public class MediabrixAPI {
	private static final MediabrixAPI instance = new MediabrixAPI();
	private final HashSet<String> ready = new HashSet<>();
	private IAdEventsListener listener;
	public boolean closedEarly;

	public static MediabrixAPI getInstance() {
		return instance;
	}

	private void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void initialize(Context context, String baseUrl, String appId, IAdEventsListener listener) {
		this.listener = listener;
		post(() -> listener.onStarted("started"));
	}

	public void onResume(Context context) {
	}

	public void onPause(Context context) {
	}

	public void onDestroy(Context context) {
		listener = null;
	}

	public void load(Context context, String zone) {
		ready.add(zone);
		post(() -> listener.onAdReady(zone));
	}

	public void show(Context context, String zone) {
		if (!ready.remove(zone)) {
			post(() -> listener.onAdUnavailable(zone));
			return;
		}
		post(() -> {
			listener.onAdShown(zone);
			listener.onAdClicked(zone);
			if (!closedEarly) {
				listener.onAdRewardConfirmation(zone);
			}
			listener.onAdClosed(zone);
		});
	}
}
