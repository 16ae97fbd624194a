// Stand-in for Firestore's ListenerRegistration: ends a watch.
package com.google.firebase.firestore;

public interface ListenerRegistration {
	void remove();
}
