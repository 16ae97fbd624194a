// Stand-in for Firestore's DocumentReference: reads, writes and watches one in-memory document. A write
// shows at once to the watches as a pending local write (hasPendingWrites), and once the "server" has
// it, to the watches that hear metadata changes; that also completes the write's task.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentReference {
	private static final List<Watch> watches = new CopyOnWriteArrayList<>();

	private final FirebaseFirestore firestore;
	private final String path;

	DocumentReference(FirebaseFirestore firestore, String path) {
		this.firestore = firestore;
		this.path = path;
	}

	private DocumentSnapshot snapshot(boolean pending) {
		Map<String, Object> data = firestore.documents.get(path);
		return new DocumentSnapshot(data == null ? null : new HashMap<>(data), new SnapshotMetadata(pending, false));
	}

	public Task<DocumentSnapshot> get() {
		return Tasks.call(() -> snapshot(false));
	}

	public Task<Void> set(final Map<String, Object> data) {
		Tasks.call(() -> {
			firestore.documents.put(path, new HashMap<>(data));
			tell(true, false);
			return null;
		});
		return Tasks.call(() -> {
			tell(false, true);
			return null;
		});
	}

	private void tell(boolean pending, boolean metadataOnly) {
		for (Watch watch : watches) {
			if (watch.reference.path.equals(path) && (!metadataOnly || watch.options.includeMetadataChanges)) {
				watch.listener.onEvent(snapshot(pending), null);
			}
		}
	}

	/** Hears the document as it is now, then each change, on the main looper. */
	public ListenerRegistration addSnapshotListener(DocumentListenOptions options, EventListener<DocumentSnapshot> listener) {
		final Watch watch = new Watch(this, options, listener);
		watches.add(watch);
		Tasks.call(() -> {
			if (watches.contains(watch)) {
				listener.onEvent(snapshot(false), null);
			}
			return null;
		});
		return () -> watches.remove(watch);
	}

	private static final class Watch {
		final DocumentReference reference;
		final DocumentListenOptions options;
		final EventListener<DocumentSnapshot> listener;

		Watch(DocumentReference reference, DocumentListenOptions options, EventListener<DocumentSnapshot> listener) {
			this.reference = reference;
			this.options = options;
			this.listener = listener;
		}
	}
}
