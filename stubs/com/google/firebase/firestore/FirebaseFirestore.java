// Stand-in for Cloud Firestore: the documents are kept in memory, by path ("collection/document/...").
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
	private static final FirebaseFirestore instance = new FirebaseFirestore();

	final Map<String, Map<String, Object>> documents = new HashMap<>();

	/**
	 * Works without any FirebaseApp setup, unlike Firestore, which then throws.
	 */
	public static FirebaseFirestore getInstance() {
		return instance;
	}

	public DocumentReference document(String documentPath) {
		if (documentPath.isEmpty() || documentPath.split("/", -1).length % 2 != 0) {
			throw new IllegalArgumentException("Invalid document reference: " + documentPath);
		}
		return new DocumentReference(this, documentPath);
	}
}
