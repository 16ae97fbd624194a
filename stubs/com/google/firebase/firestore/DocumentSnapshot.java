// Stand-in for Firestore's DocumentSnapshot: a document's fields at one moment (null when it doesn't exist).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
	private final Map<String, Object> data;
	private final SnapshotMetadata metadata;

	DocumentSnapshot(Map<String, Object> data, SnapshotMetadata metadata) {
		this.data = data;
		this.metadata = metadata;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public SnapshotMetadata getMetadata() {
		return metadata;
	}
}
