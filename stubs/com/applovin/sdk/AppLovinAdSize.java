// Stand-in for AppLovin's AppLovinAdSize: the kind of ad to load.
package com.applovin.sdk;

public class AppLovinAdSize {
	public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
