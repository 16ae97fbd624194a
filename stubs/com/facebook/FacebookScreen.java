// Stand-in for Facebook's screens (login and dialogs): each closes at once, as a user who accepts
// would, and the game's activity gets the result in onActivityResult, on the main thread. A test
// may make the next screen cancel (nextResultCode) or fail (nextError).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class FacebookScreen {
	public static volatile int nextResultCode = Activity.RESULT_OK;
	public static volatile String nextError;

	/** Shows the screen for the activity; data is what it answers when the user accepts. */
	public static void answer(final Activity activity, final int requestCode, final Intent data) {
		final int resultCode = nextResultCode;
		if (nextError != null) {
			data.putExtra("error", nextError);
		}
		nextResultCode = Activity.RESULT_OK;
		nextError = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					// The platform's own way back: the protected Activity.onActivityResult.
					Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onResult.setAccessible(true);
					onResult.invoke(activity, requestCode, resultCode, resultCode == Activity.RESULT_OK ? data : null);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
