// Stand-in for Remote Config's FirebaseRemoteConfigValue: a value as text, and where it came from.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
	private final String value;
	private final int source;

	FirebaseRemoteConfigValue(String value, int source) {
		this.value = value;
		this.source = source;
	}

	public String asString() {
		return value;
	}

	public double asDouble() {
		return value.isEmpty() ? 0 : Double.parseDouble(value);
	}

	public boolean asBoolean() {
		if (value.matches("(?i)1|true|t|yes|y|on")) {
			return true;
		}
		if (value.matches("(?i)0|false|f|no|n|off|")) {
			return false;
		}
		throw new IllegalArgumentException("[Value: " + value + "] cannot be interpreted as a boolean.");
	}

	public int getSource() {
		return source;
	}
}
