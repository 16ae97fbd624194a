/*
 * Forwards the child events of one Realtime Database location to a single callback, naming each
 * event first. The constructor registers the listener on the reference it is given. Each event
 * then calls the callback with "added", "changed", "moved", "removed" or "cancelled", followed by
 * the child's key, its value and, where the SDK supplies it, the previous sibling's name.
 * removeEventListener detaches it from the same reference.
 */
package plugin.firebase_database;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import org.love2d.android.Callback;

import plugin.firebase_common.RemovableEventListener;

class FirebaseDatabaseChildEventListener implements ChildEventListener, RemovableEventListener {

	private Callback callback;
	private DatabaseReference reference;

	/**
	 * Both fields are set before registering, so an event that arrives straight away already finds
	 * the callback and reference.
	 */
	FirebaseDatabaseChildEventListener(DatabaseReference reference, Callback callback) {
		this.reference = reference;
		this.callback = callback;
		reference.addChildEventListener(this);
	}

	@Override
	public void onCancelled(DatabaseError databaseError) {
		callback.invokeWith("cancelled", databaseError.getMessage());
	}

	@Override
	public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
		callback.invokeWith("added", dataSnapshot.getKey(), dataSnapshot.getValue(), previousChildName);
	}

	@Override
	public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
		callback.invokeWith("changed", dataSnapshot.getKey(), dataSnapshot.getValue(), previousChildName);
	}

	@Override
	public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
		callback.invokeWith("moved", dataSnapshot.getKey(), dataSnapshot.getValue(), previousChildName);
	}

	@Override
	public void onChildRemoved(DataSnapshot dataSnapshot) {
		// No previous-child name exists for a removal, so the callback gets one argument fewer
		// here than for the other child events.
		callback.invokeWith("removed", dataSnapshot.getKey(), dataSnapshot.getValue());
	}

	@Override
	public void removeEventListener() {
		reference.removeEventListener(this);
	}
}
