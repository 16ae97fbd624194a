// Stand-in for Crashlytics: records what it is given (logs, keys, user, exceptions) instead of
// sending it; crash() crashes on purpose, as the real one does.
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics extends Kit {
	public static final List<String> logs = new ArrayList<>();
	public static final Map<String, Object> keys = new HashMap<>();
	public static final Map<String, String> user = new HashMap<>();
	public static final List<Throwable> exceptions = new ArrayList<>();

	public static Crashlytics getInstance() {
		return Fabric.getKit(Crashlytics.class);
	}

	public void crash() {
		throw new RuntimeException("This is a crash");
	}

	/**
	 * Only tag and message are kept in this stub and the priority is ignored, while Crashlytics
	 * also writes the line to logcat.
	 */
	public static void log(int priority, String tag, String msg) {
		logs.add(tag + ": " + msg);
	}

	public static void logException(Throwable throwable) {
		exceptions.add(throwable);
	}

	public static void setBool(String key, boolean value) {
		keys.put(key, value);
	}

	public static void setFloat(String key, float value) {
		keys.put(key, value);
	}

	public static void setInt(String key, int value) {
		keys.put(key, value);
	}

	public static void setString(String key, String value) {
		keys.put(key, value);
	}

	public static void setUserEmail(String email) {
		user.put("email", email);
	}

	public static void setUserIdentifier(String identifier) {
		user.put("identifier", identifier);
	}

	public static void setUserName(String name) {
		user.put("name", name);
	}
}
