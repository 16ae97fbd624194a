// Stand-in for Firebase's FirebaseApp: named apps set up with their options, kept for the process.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseApp {
	public static final String DEFAULT_APP_NAME = "[DEFAULT]";
	private static final Map<String, FirebaseApp> apps = new LinkedHashMap<>();

	private final String name;
	private final FirebaseOptions options;

	private FirebaseApp(String name, FirebaseOptions options) {
		this.name = name;
		this.options = options;
	}

	public static synchronized FirebaseApp initializeApp(Context context) {
		FirebaseOptions options = FirebaseOptions.fromResource(context);
		return options == null ? null : initializeApp(context, options, DEFAULT_APP_NAME);
	}

	public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
		if (apps.containsKey(name)) {
			throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
		}
		FirebaseApp app = new FirebaseApp(name, options);
		apps.put(name, app);
		return app;
	}

	public static synchronized List<FirebaseApp> getApps(Context context) {
		return new ArrayList<>(apps.values());
	}

	/**
	 * No app exists here until initializeApp is called; the real library sets up the default one
	 * at startup when its resources exist.
	 */
	public static FirebaseApp getInstance() {
		return getInstance(DEFAULT_APP_NAME);
	}

	public static synchronized FirebaseApp getInstance(String name) {
		FirebaseApp app = apps.get(name);
		if (app == null) {
			throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
		}
		return app;
	}

	public String getName() {
		return name;
	}

	public FirebaseOptions getOptions() {
		return options;
	}
}
