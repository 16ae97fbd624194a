// Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory database.
package com.google.firebase.database;

import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference {
	private final FirebaseDatabase database;
	final List<String> path;

	DatabaseReference(FirebaseDatabase database, List<String> path) {
		this.database = database;
		this.path = path;
	}

	public DatabaseReference child(String pathString) {
		List<String> childPath = new ArrayList<>(path);
		for (String key : pathString.split("/")) {
			if (key.isEmpty() || key.matches(".*[.#$\\[\\]].*")) {
				throw new IllegalArgumentException("Invalid path: " + pathString);
			}
			childPath.add(key);
		}
		return new DatabaseReference(database, childPath);
	}

	/**
	 * Keys are time and count in decimal, not the real 20-character keys.
	 */
	public DatabaseReference push() {
		return child(database.pushKey());
	}

	public String getKey() {
		return path.isEmpty() ? null : path.get(path.size() - 1);
	}

	/** Writes later on the main looper (null removes), tells the watches, then the listener. */
	public void setValue(final Object value, final CompletionListener listener) {
		// Objects are stored as given, not mapped to their fields as the real client does.
		Tasks.call(() -> {
			database.set(path, value);
			if (listener != null) {
				listener.onComplete(null, this);
			}
			return null;
		});
	}

	public ValueEventListener addValueEventListener(ValueEventListener listener) {
		database.watch(path, listener);
		return listener;
	}

	public ChildEventListener addChildEventListener(ChildEventListener listener) {
		database.watch(path, listener);
		return listener;
	}

	public void removeEventListener(ValueEventListener listener) {
		database.watches.remove(listener);
	}

	public void removeEventListener(ChildEventListener listener) {
		database.watches.remove(listener);
	}

	public interface CompletionListener {
		void onComplete(DatabaseError error, DatabaseReference reference);
	}
}
