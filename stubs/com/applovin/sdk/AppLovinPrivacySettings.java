// Stand-in for AppLovin's AppLovinPrivacySettings: takes the user's consent.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
	/**
	 * Consent is dropped here; AppLovin keeps it.
	 */
	public static void setHasUserConsent(boolean hasConsent, Context context) {
	}
}
