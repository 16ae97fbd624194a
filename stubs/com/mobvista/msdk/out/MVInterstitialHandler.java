// Stand-in for Mobvista's MVInterstitialHandler: preloading always succeeds; show plays a preloaded
// ad through (shown, clicked, closed) and fails otherwise, on the main looper.
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class MVInterstitialHandler {
	private InterstitialListener listener;
	private boolean loaded;

	public MVInterstitialHandler(Context context, Map<String, Object> properties) {
	}

	public void setInterstitialListener(InterstitialListener listener) {
		this.listener = listener;
	}

	public void preload() {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			listener.onInterstitialLoadSuccess();
		});
	}

	public void show() {
		boolean wasLoaded = loaded;
		loaded = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!wasLoaded) {
				listener.onInterstitialShowFail("not loaded");
				return;
			}
			listener.onInterstitialShowSuccess();
			listener.onInterstitialAdClick();
			listener.onInterstitialClosed();
		});
	}
}
