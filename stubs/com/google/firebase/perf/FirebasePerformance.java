// Stand-in for Firebase Performance Monitoring: hands out traces.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public final class FirebasePerformance {
	private static final FirebasePerformance instance = new FirebasePerformance();

	public static FirebasePerformance getInstance() {
		return instance;
	}

	/**
	 * Ignored here, unlike Firebase, where it switches collection.
	 */
	public void setPerformanceCollectionEnabled(boolean enabled) {
	}

	public Trace newTrace(String name) {
		return new Trace(name);
	}
}
