// Stand-in for Firebase Realtime Database's DataSnapshot: a location's key and value at one moment.
package com.google.firebase.database;

public class DataSnapshot {
	private final String key;
	private final Object value;

	DataSnapshot(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	/** Null for no data; a map for children, or a list when their keys are 0..n-1. */
	public Object getValue() {
		return value;
	}
}
