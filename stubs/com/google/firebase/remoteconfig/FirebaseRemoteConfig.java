// Stand-in for Firebase Remote Config: fetch() takes the values of RemoteConfigServer (later, on the main
// looper), activateFetched() makes them the ones given. Out of developer mode, more than 5 fetches in
// an hour are throttled. Keys with no remote value give the static value (empty).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseRemoteConfig {
	public static final int LAST_FETCH_STATUS_SUCCESS = -1;
	public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
	public static final int LAST_FETCH_STATUS_THROTTLED = 2;
	public static final int VALUE_SOURCE_STATIC = 0;
	public static final int VALUE_SOURCE_REMOTE = 2;
	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

	private final List<Long> fetchTimes = new ArrayList<>();
	private Map<String, String> active = new HashMap<>();
	private Map<String, String> fetched;
	private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;
	private boolean developerMode;

	public static FirebaseRemoteConfig getInstance() {
		return instance;
	}

	public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
		developerMode = settings.developerModeEnabled;
	}

	public synchronized FirebaseRemoteConfigInfo getInfo() {
		final int status = lastFetchStatus;
		return () -> status;
	}

	public Task<Void> fetch(long cacheExpirationSeconds) {
		return Tasks.call(() -> {
			synchronized (this) {
				long now = System.currentTimeMillis();
				fetchTimes.removeIf(time -> now - time >= 3600_000L);
				if (!developerMode && fetchTimes.size() >= 5) {
					lastFetchStatus = LAST_FETCH_STATUS_THROTTLED;
					throw new Exception("Fetch throttled.");
				}
				fetchTimes.add(now);
				fetched = new HashMap<>(RemoteConfigServer.values);
				lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
				return null;
			}
		});
	}

	public synchronized boolean activateFetched() {
		if (fetched == null) {
			return false;
		}
		active = fetched;
		fetched = null;
		return true;
	}

	public synchronized FirebaseRemoteConfigValue getValue(String key) {
		String value = active.get(key);
		return value == null ? new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC)
				: new FirebaseRemoteConfigValue(value, VALUE_SOURCE_REMOTE);
	}
}
