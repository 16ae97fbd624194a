// Stand-in for the IronSource SDK: once started, a rewarded video is always available (reported on
// start); loading an interstitial always succeeds. Showing plays the ad through (opened, clicked,
// rewarded, closed); showing a rewarded video while one plays fails. Listener calls run on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
	public enum AD_UNIT { OFFERWALL, INTERSTITIAL, REWARDED_VIDEO }

	private static RewardedVideoListener rewardedListener;
	private static InterstitialListener interstitialListener;
	private static boolean started, interstitialReady, playing;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * These four do nothing here, whereas the real SDK passes consent, the user id and the
	 * activity's pause and resume on to IronSource.
	 */
	public static void setConsent(boolean consent) {}
	public static void setUserId(String userId) {}
	public static void onPause(Activity activity) {}
	public static void onResume(Activity activity) {}

	public static void setRewardedVideoListener(RewardedVideoListener listener) {
		rewardedListener = listener;
	}

	public static void setInterstitialListener(InterstitialListener listener) {
		interstitialListener = listener;
	}

	public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
		if (adUnits.length == 0) {
			return;
		}
		started = true;
		post(() -> rewardedListener.onRewardedVideoAvailabilityChanged(true));
	}

	public static boolean isRewardedVideoAvailable() {
		return started;
	}

	public static void showRewardedVideo() {
		if (playing) {
			post(() -> rewardedListener.onRewardedVideoAdShowFailed(new IronSourceError()));
			return;
		}
		playing = true;
		post(() -> {
			rewardedListener.onRewardedVideoAdOpened();
			rewardedListener.onRewardedVideoAdStarted();
			rewardedListener.onRewardedVideoAdClicked(new Placement());
			rewardedListener.onRewardedVideoAdEnded();
			rewardedListener.onRewardedVideoAdRewarded(new Placement());
			playing = false;
			rewardedListener.onRewardedVideoAdClosed();
		});
	}

	public static void loadInterstitial() {
		post(() -> {
			interstitialReady = true;
			interstitialListener.onInterstitialAdReady();
		});
	}

	public static boolean isInterstitialReady() {
		return interstitialReady;
	}

	/**
	 * Plays even when no ad was loaded and ignores the placement, whereas the real SDK reports a
	 * show failure when none is loaded.
	 */
	public static void showInterstitial(String placement) {
		interstitialReady = false;
		post(() -> {
			interstitialListener.onInterstitialAdOpened();
			interstitialListener.onInterstitialAdShowSucceeded();
			interstitialListener.onInterstitialAdClicked();
			interstitialListener.onInterstitialAdClosed();
		});
	}
}
