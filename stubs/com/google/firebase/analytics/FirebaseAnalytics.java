// Stand-in for Firebase Analytics: records the events, user properties and user id it is given
// instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
	private static final FirebaseAnalytics instance = new FirebaseAnalytics();

	public final List<String> eventNames = new ArrayList<>();
	public final List<Bundle> eventParams = new ArrayList<>();
	public final Map<String, String> userProperties = new HashMap<>();
	public String userId;

	public static FirebaseAnalytics getInstance(Context context) {
		return instance;
	}

	/**
	 * Stored as given, with no check of the name as the real one does.
	 */
	public void logEvent(String name, Bundle params) {
		eventNames.add(name);
		eventParams.add(params);
	}

	public void setUserProperty(String name, String value) {
		if (value == null) {
			userProperties.remove(name);
		} else {
			userProperties.put(name, value);
		}
	}

	public void setUserId(String id) {
		userId = id;
	}
}
