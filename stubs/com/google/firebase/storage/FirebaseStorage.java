// Stand-in for Firebase Storage: the buckets' files are kept in memory, by "bucket/path".
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
	private static final FirebaseStorage instance = new FirebaseStorage();

	final Map<String, byte[]> files = new HashMap<>();

	public static FirebaseStorage getInstance() {
		return instance;
	}

	/** A "gs://bucket/path" address. */
	public StorageReference getReferenceFromUrl(String url) {
		if (!url.startsWith("gs://") || url.length() == 5) {
			throw new IllegalArgumentException("The storage Uri could not be parsed.");
		}
		return new StorageReference(this, url.substring(5).replaceAll("/+$", ""));
	}
}
