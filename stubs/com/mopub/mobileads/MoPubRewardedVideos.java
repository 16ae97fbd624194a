// Stand-in for MoPub's MoPubRewardedVideos: loading always succeeds; showing a loaded video plays it
// through (started, clicked, completed with a reward, closed), another fails to play. The listener,
// if one is set, hears it on the main looper.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;

public class MoPubRewardedVideos {
	private static final HashSet<String> loaded = new HashSet<>();
	private static MoPubRewardedVideoListener listener;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				r.run();
			}
		});
	}

	public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
		MoPubRewardedVideos.listener = listener;
	}

	public static void loadRewardedVideo(String adUnitId) {
		loaded.add(adUnitId);
		post(() -> listener.onRewardedVideoLoadSuccess(adUnitId));
	}

	public static boolean hasRewardedVideo(String adUnitId) {
		return loaded.contains(adUnitId);
	}

	public static void showRewardedVideo(String adUnitId) {
		if (!loaded.remove(adUnitId)) {
			post(() -> listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.NO_FILL));
			return;
		}
		post(() -> {
			listener.onRewardedVideoStarted(adUnitId);
			listener.onRewardedVideoClicked(adUnitId);
			listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), MoPubReward.success("reward", 1));
			listener.onRewardedVideoClosed(adUnitId);
		});
	}
}
