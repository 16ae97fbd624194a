package plugin.firebase_firestore;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentListenOptions;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.love2d.android.Callback;

final class TPNFirebaseFirestore {

	private TPNFirebaseFirestore() {}

	/**
	 * Throws AssertionError unless the path has an even, non-zero number of segments.
	 */
	static FirestoreDocumentSnapshotEventListener addDocumentWatch(
			List<String> documentPath,
			@NonNull Callback onSuccess,
			@NonNull Callback onError,
			boolean notifyMetadataChanges) {
		Utils.assertIsDocumentPath(documentPath);
		DocumentListenOptions options = new DocumentListenOptions();
		if (notifyMetadataChanges) {
			// With this option, changes to pending writes or cache state also trigger callbacks.
			options.includeMetadataChanges();
		}
		return new FirestoreDocumentSnapshotEventListener(documentPath, options, onSuccess, onError);
	}

	/**
	 * Fetches a document. This function holds a reference to onSuccess and onError callbacks until
	 * the fetch is complete!
	 * @param documentPath The path to the document to be fetched.
	 * @param onSuccess Lua callback function that will be invoked with the results of the fetch.
	 * @param onError  Lua callback function that will be invoked with the error message if there is an error.
	 * @return The listener, which can be cancelled so that no callback is invoked.
	 */
	static CancellableOnCompleteListener<DocumentSnapshot> fetchDocument(
			List<String> documentPath,
			@NonNull final Callback onSuccess,
			@NonNull final Callback onError) {

		Utils.assertIsDocumentPath(documentPath);

		final CancellableOnCompleteListener<DocumentSnapshot> listener = new CancellableOnCompleteListener<DocumentSnapshot>() {
			@Override
			public void onComplete(@NonNull Task<DocumentSnapshot> task) {
				// Synchronize on the listener to prevent data races with cancel():
				synchronized (this) {
					// Cancel and this check hold the same lock, so once cancel() returns no
					// callback can start.
					if (this.isCancelled()) {
						// This fetch is canceled! Don't use any of those callbacks.
						return;
					}
					if (task.isSuccessful()) {
						DocumentSnapshot result = task.getResult();
						// Null when the document doesn't exist; onSuccess then receives null data
						// with metadata.
						Map<String, Object> data = result.getData();
						HashMap<String, Object> metadataMap = Utils.buildMetadataMap(result.getMetadata());
						onSuccess.invokeWith(data, metadataMap);
					} else {
						Exception exception = task.getException();
						onError.invokeWith(exception.getLocalizedMessage());
					}
				}
			}
		};

		// Keep the Task so completion listeners can be added to it.
		listener.setTask(Utils.getDocumentReference(documentPath).get());
		// The listener registers itself, so cancel affects the same object that receives
		// completion.
		listener.addOnCompleteListenerToTask(listener);

		return listener;
	}

	static void removeDocumentWatch(FirestoreDocumentSnapshotEventListener listener) {
		listener.removeEventListener();
	}
}
