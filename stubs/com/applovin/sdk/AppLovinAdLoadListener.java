// Stand-in for AppLovin's AppLovinAdLoadListener: hears a load's result.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
	void adReceived(AppLovinAd ad);

	void failedToReceiveAd(int errorCode);
}
