/*
 * Path and metadata helpers for Firestore. A document path is a non-empty list of even length,
 * because segments alternate between collection and document. It is joined with "/" to obtain a
 * DocumentReference. Snapshot metadata is flattened into a two-key map that can be passed to a
 * callback.
 */
package plugin.firebase_firestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SnapshotMetadata;

import java.util.HashMap;
import java.util.List;

final class Utils {

	private static final String METADATA_KEY_HAS_PENDING_WRITES = "hasPendingWrites";
	private static final String METADATA_KEY_IS_FROM_CACHE = "isFromCache";

	private Utils() {}

	static void assertIsDocumentPath(@NonNull List<String> path) {
		if(!isDocumentPath(path)) {
			// Example: ["a","b","c"] gives Path {"a", "b", "c" Is not a document path. Aborting.
			throw new AssertionError("Path {\"" + join(path, "\", \"") + "\" Is not a document path. Aborting.");
		}
	}

	// Performs no check.
	static void assertIsNonNull(@Nullable Object obj) {
	}

	static HashMap<String, Object> buildMetadataMap(@NonNull SnapshotMetadata metadata) {
		HashMap<String, Object> map = new HashMap<>();
		// The keys hasPendingWrites and isFromCache each map to a Boolean taken from the snapshot
		// metadata.
		map.put(METADATA_KEY_HAS_PENDING_WRITES, metadata.hasPendingWrites());
		map.put(METADATA_KEY_IS_FROM_CACHE, metadata.isFromCache());
		return map;
	}

	static DocumentReference getDocumentReference(@NonNull List<String> path) {
		assertIsDocumentPath(path);
		// For example, ["users", "u1"] becomes "users/u1".
		return FirebaseFirestore.getInstance().document(join(path, "/"));
	}

	private static boolean isDocumentPath(@NonNull List<String> path) {
		assertIsNonNull(path);
		// For example, ["users", "u1"] is accepted, while ["users"] (odd length) and [] are
		// rejected.
		return !path.isEmpty() && path.size() % 2 == 0;
	}

	private static String join(@NonNull List<String> strings, @NonNull String separator) {
		assertIsNonNull(strings);
		assertIsNonNull(separator);
		if (strings.isEmpty()) {
			// The early return keeps the empty case away from strings.get(-1) below.
			return "";
		}
		StringBuilder stringBuilder = new StringBuilder();
		// The separator is appended after every element but the last. For example, ["a", "b", "c"]
		// with "/" gives "a/b/c".
		for (int i = 0; i < strings.size() - 1; i += 1) {
			stringBuilder.append(strings.get(i));
			stringBuilder.append(separator);
		}
		stringBuilder.append(strings.get(strings.size() - 1));
		return stringBuilder.toString();
	}
}
