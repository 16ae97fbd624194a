// Stand-in for the Chartboost SDK: caching always succeeds; showing a cached ad plays it through as a
// video (clicked, rewarded for rewarded videos, dismissed); showing an uncached one fails to load.
// Delegate calls run on the main looper.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;

public class Chartboost {
	private static final HashSet<String> interstitials = new HashSet<>();
	private static final HashSet<String> rewardedVideos = new HashSet<>();
	private static final HashSet<String> moreApps = new HashSet<>();
	private static ChartboostDelegate delegate = new ChartboostDelegate() {};

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * These do nothing in this stub, while the real SDK starts its session and follows the
	 * activity lifecycle.
	 */
	public static void startWithAppId(Activity activity, String appId, String appSignature) {}
	public static void restrictDataCollection(Context context, boolean restrict) {}
	public static void setShouldDisplayLoadingViewForMoreApps(boolean show) {}
	public static void setShouldHideSystemUI(boolean hide) {}
	public static void onCreate(Activity activity) {}
	public static void onStart(Activity activity) {}
	public static void onResume(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onStop(Activity activity) {}
	public static void onDestroy(Activity activity) {}
	public static void onBackPressed() {}

	public static void setDelegate(ChartboostDelegate delegate) {
		Chartboost.delegate = delegate;
	}

	public static void cacheInterstitial(String location) {
		if (delegate.shouldRequestInterstitial(location)) {
			interstitials.add(location);
			post(() -> delegate.didCacheInterstitial(location));
		}
	}

	public static void cacheRewardedVideo(String location) {
		rewardedVideos.add(location);
		post(() -> delegate.didCacheRewardedVideo(location));
	}

	public static void cacheMoreApps(String location) {
		if (delegate.shouldRequestMoreApps(location)) {
			moreApps.add(location);
			post(() -> delegate.didCacheMoreApps(location));
		}
	}

	public static boolean hasInterstitial(String location) {
		return interstitials.contains(location);
	}

	public static boolean hasRewardedVideo(String location) {
		return rewardedVideos.contains(location);
	}

	public static void showInterstitial(String location) {
		if (!interstitials.remove(location)) {
			post(() -> delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND));
		} else if (delegate.shouldDisplayInterstitial(location)) {
			post(() -> {
				delegate.willDisplayVideo(location);
				delegate.didDisplayInterstitial(location);
				// Every shown interstitial reports a click in this stub, while Chartboost reports
				// one only when the user taps the ad.
				delegate.didClickInterstitial(location);
				delegate.didDismissInterstitial(location);
			});
		}
	}

	public static void showRewardedVideo(String location) {
		if (!rewardedVideos.remove(location)) {
			post(() -> delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND));
			return;
		}
		post(() -> {
			delegate.willDisplayVideo(location);
			delegate.didClickRewardedVideo(location);
			// The reward is fixed at 1 here, unlike Chartboost, which passes the configured reward
			// amount.
			delegate.didCompleteRewardedVideo(location, 1);
			delegate.didDismissRewardedVideo(location);
		});
	}

	public static void showMoreApps(String location) {
		if (!moreApps.remove(location)) {
			post(() -> delegate.didFailToLoadMoreApps(location, CBError.CBImpressionError.NO_AD_FOUND));
		} else if (delegate.shouldDisplayMoreApps(location)) {
			post(() -> {
				delegate.didDisplayMoreApps(location);
				delegate.didDismissMoreApps(location);
			});
		}
	}
}
