// Stand-in for Firebase's FirebaseOptions: the project settings an app is set up with.
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

public final class FirebaseOptions {
	private final String storageBucket;

	private FirebaseOptions(String storageBucket) {
		this.storageBucket = storageBucket;
	}

	/** The options named by the app's string resources, or null without google_app_id. */
	public static FirebaseOptions fromResource(Context context) {
		if (string(context, "google_app_id") == null) {
			return null;
		}
		return new FirebaseOptions(string(context, "google_storage_bucket"));
	}

	private static String string(Context context, String name) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? null : resources.getString(id);
	}

	public String getStorageBucket() {
		return storageBucket;
	}
}
