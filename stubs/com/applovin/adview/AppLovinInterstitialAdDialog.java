// Stand-in for AppLovin's AppLovinInterstitialAdDialog: shows a loaded ad as a video played through
// (displayed, video began, clicked, video ended, hidden) on the main looper.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {
	private AppLovinAdDisplayListener displayListener;
	private AppLovinAdVideoPlaybackListener videoListener;
	private AppLovinAdClickListener clickListener;

	/**
	 * The load listener is dropped in this stub, unlike AppLovin, which keeps it.
	 */
	public void setAdLoadListener(AppLovinAdLoadListener listener) {
	}

	public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
		displayListener = listener;
	}

	public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
		videoListener = listener;
	}

	public void setAdClickListener(AppLovinAdClickListener listener) {
		clickListener = listener;
	}

	public void showAndRender(AppLovinAd ad) {
		new Handler(Looper.getMainLooper()).post(() -> {
			displayListener.adDisplayed(ad);
			videoListener.videoPlaybackBegan(ad);
			// Every show reports a click here.
			clickListener.adClicked(ad);
			videoListener.videoPlaybackEnded(ad, 100, true);
			displayListener.adHidden(ad);
		});
	}
}
