// Stand-in for Unity Ads: once initialized, every placement is ready while no ad plays. Showing plays
// the ad through (started, finished completed) and then reports the placement ready again, on the
// main looper; showing while not ready reports an error.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
	public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	private static IUnityAdsListener listener;
	private static boolean playing;

	/**
	 * The game ID is ignored here; Unity Ads registers the game with it.
	 */
	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
		UnityAds.listener = listener;
	}

	public static boolean isReady(String placementId) {
		return listener != null && !playing;
	}

	public static void show(Activity activity, String placementId) {
		if (!isReady(placementId)) {
			if (listener != null) {
				new Handler(Looper.getMainLooper()).post(() -> listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId));
			}
			return;
		}
		playing = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.onUnityAdsStart(placementId);
			playing = false;
			listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
			listener.onUnityAdsReady(placementId);
		});
	}
}
