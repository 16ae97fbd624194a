// Stand-in for AppLovin's AppLovinAdService: every load succeeds on the main looper.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
	public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.adReceived(new AppLovinAd()));
	}
}
