// Stand-in for AppLovin's AppLovinAdDisplayListener: hears an ad appear and go.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
	void adDisplayed(AppLovinAd ad);

	void adHidden(AppLovinAd ad);
}
