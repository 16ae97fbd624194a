// Stand-in for Firebase Performance Monitoring's Trace: times from start to stop, sent nowhere.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
	private final String name;
	private long startMillis = -1;

	public Trace(String name) {
		this.name = name;
	}

	public void start() {
		startMillis = SystemClock.elapsedRealtime();
	}

	public void stop() {
		Log.d("FirebasePerformance", "Trace " + name + ": " + (SystemClock.elapsedRealtime() - startMillis) + " ms");
	}
}
