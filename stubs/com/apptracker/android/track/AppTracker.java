// Stand-in for Leadbolt's AppTracker: caching a placement always succeeds; loading a cached one shows
// it through (loaded, clicked, media finished, closed), an uncached one fails. Listener calls run
// on the main looper.
package com.apptracker.android.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.apptracker.android.listener.AppModuleListener;

import java.util.HashSet;

public class AppTracker {
	public static final boolean ENABLE_AUTO_CACHE = true;
	private static final HashSet<String> cached = new HashSet<>();
	private static AppModuleListener listener;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void setModuleListener(AppModuleListener listener) {
		AppTracker.listener = listener;
	}

	public static void startSession(Context context, String appId, boolean autoCache) {
	}

	public static void loadModuleToCache(Context context, String placement) {
		cached.add(placement);
		post(() -> listener.onModuleCached(placement));
	}

	public static boolean isAdReady(String placement) {
		return cached.contains(placement);
	}

	public static void loadModule(Context context, String placement) {
		if (!cached.remove(placement)) {
			post(() -> listener.onModuleFailed(placement, "not cached", false));
			return;
		}
		post(() -> {
			listener.onModuleLoaded(placement);
			// Every showing reports a click; Leadbolt reports one only when the user taps.
			listener.onModuleClicked(placement);
			listener.onMediaFinished(true);
			listener.onModuleClosed(placement);
		});
	}
}
