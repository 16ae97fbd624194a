// Stand-in for the save-game restorer that SplashActivity calls before the game starts.
package com.savegame;

import android.content.Context;

public final class SavesRestoringPortable {
	public static void DoSmth(Context context) {
	}
}
