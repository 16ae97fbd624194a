// Stand-in for AppsFlyer's AppsFlyerLib: sends nothing; keeps the dev key and the tracked events
// (name and values) in memory. Tracking an install reports it as organic.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	/** Tracked events, each a map of the event name ("eventName") and its values ("eventValues"). */
	public final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());
	public String devKey;
	private AppsFlyerConversionListener conversionListener;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void setDebugLog(boolean debugLog) {
	}

	public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
		this.devKey = devKey;
		this.conversionListener = listener;
		return this;
	}

	public void startTracking(Application application) {
		if (conversionListener != null) {
			// Called at once with only af_status; AppsFlyer answers later, after its server
			// replies.
			conversionListener.onInstallConversionDataLoaded(Collections.singletonMap("af_status", "Organic"));
		}
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Map<String, Object> event = new HashMap<>();
		event.put("eventName", eventName);
		event.put("eventValues", eventValues);
		events.add(event);
	}
}
