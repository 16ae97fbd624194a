// Stand-in for Firestore's SnapshotMetadata: whether a snapshot holds local writes not yet on the
// server, and whether it came from the local cache.
package com.google.firebase.firestore;

public class SnapshotMetadata {
	private final boolean hasPendingWrites;
	private final boolean isFromCache;

	SnapshotMetadata(boolean hasPendingWrites, boolean isFromCache) {
		this.hasPendingWrites = hasPendingWrites;
		this.isFromCache = isFromCache;
	}

	public boolean hasPendingWrites() {
		return hasPendingWrites;
	}

	public boolean isFromCache() {
		return isFromCache;
	}
}
