// Stand-in for the launcher helper that SplashActivity calls once it has started the game.
package com.launcher;

import android.app.Activity;

public final class LaunchHelper {
	public static void afterLaunch(Activity activity) {
	}
}
