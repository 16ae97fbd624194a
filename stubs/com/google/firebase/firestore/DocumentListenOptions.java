// Stand-in for Firestore's DocumentListenOptions: whether a document watch also hears metadata-only changes.
package com.google.firebase.firestore;

public final class DocumentListenOptions {
	boolean includeMetadataChanges;

	public DocumentListenOptions includeMetadataChanges() {
		includeMetadataChanges = true;
		return this;
	}
}
