// Stand-in for the Remote Config server's side: the values it gives a fetch, by key.
package com.google.firebase.remoteconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RemoteConfigServer {
	public static final Map<String, String> values = new ConcurrentHashMap<>();
}
