// Stand-in for Firestore's EventListener: hears each snapshot, or the error that ended the watch.
package com.google.firebase.firestore;

public interface EventListener<T> {
	void onEvent(T value, FirebaseFirestoreException error);
}
