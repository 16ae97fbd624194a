package plugin.firebase_firestore;

import com.google.firebase.firestore.DocumentListenOptions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.List;

import org.love2d.android.Callback;

import plugin.firebase_common.RemovableEventListener;

/**
 * Watches one document from the moment it is built: each snapshot goes to onSuccess as the
 * document's data (nil when it doesn't exist) and its metadata; an error goes to onError.
 */
class FirestoreDocumentSnapshotEventListener implements EventListener<DocumentSnapshot>, RemovableEventListener {

	private final Callback onSuccess;
	private final Callback onError;
	private final ListenerRegistration registration;

	FirestoreDocumentSnapshotEventListener(List<String> documentPath, DocumentListenOptions options,
			Callback onSuccess, Callback onError) {
		this.onSuccess = onSuccess;
		this.onError = onError;
		// The callbacks are assigned before this call because the listener is handed to Firestore
		// here, and an event must find them in place.
		registration = Utils.getDocumentReference(documentPath).addSnapshotListener(options, this);
	}

	@Override
	public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException error) {
		if (error != null) {
			onError.invokeWith(error.getLocalizedMessage());
		} else {
			onSuccess.invokeWith(snapshot.getData(), Utils.buildMetadataMap(snapshot.getMetadata()));
		}
	}

	@Override
	public void removeEventListener() {
		// After this the registration is spent, so a second watch on the same document needs a new
		// listener.
		registration.remove();
	}
}
