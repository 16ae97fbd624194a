// Stand-in for Firebase's FirebaseInstanceId: one id and one messaging token for this install,
// made up the first time and kept for the process.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public String getId() {
		return id;
	}

	public String getToken() {
		return id + ":fcm-token";
	}
}
