// Stand-in for AppLovin's AppLovinIncentivizedInterstitial: preloading always succeeds; showing
// plays the video through (displayed, began, reward verified, ended, hidden) on the main looper.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
	private final AppLovinAd ad = new AppLovinAd();

	public static AppLovinIncentivizedInterstitial create(Context context) {
		return new AppLovinIncentivizedInterstitial();
	}

	public void preload(AppLovinAdLoadListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.adReceived(ad));
	}

	public void show(Context context, AppLovinAdRewardListener rewardListener,
			AppLovinAdVideoPlaybackListener videoListener, AppLovinAdDisplayListener displayListener) {
		// Nothing is displayed in this stub, and one posted task fires all five callbacks with an
		// empty reward response, unlike AppLovin, which plays a real video.
		new Handler(Looper.getMainLooper()).post(() -> {
			displayListener.adDisplayed(ad);
			videoListener.videoPlaybackBegan(ad);
			rewardListener.userRewardVerified(ad, new HashMap<>());
			videoListener.videoPlaybackEnded(ad, 100, true);
			displayListener.adHidden(ad);
		});
	}
}
