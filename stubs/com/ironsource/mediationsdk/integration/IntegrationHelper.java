// Stand-in for IronSource's IntegrationHelper: checks the SDK's integration (nothing to check here).
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
	public static void validateIntegration(Activity activity) {
	}
}
