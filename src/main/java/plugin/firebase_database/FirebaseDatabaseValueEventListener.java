/*
 * Registers on one database location at construction and reports every full-value change to a
 * callback. A flag comes first: true with the new value, or false with the error message when the
 * SDK cancels the listener. removeEventListener detaches it from the same reference.
 */
package plugin.firebase_database;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.love2d.android.Callback;

import plugin.firebase_common.RemovableEventListener;

class FirebaseDatabaseValueEventListener implements ValueEventListener, RemovableEventListener {

	private Callback callback;
	private DatabaseReference reference;

	FirebaseDatabaseValueEventListener(DatabaseReference reference, Callback callback) {
		this.reference = reference;
		this.callback = callback;
		reference.addValueEventListener(this);
	}

	@Override
	public void onCancelled(DatabaseError databaseError) {
		// A false flag tells the callback that the second argument is an error message, not data.
		callback.invokeWith(false, databaseError.getMessage());
	}

	@Override
	public void onDataChange(DataSnapshot dataSnapshot) {
		callback.invokeWith(true, dataSnapshot.getValue());
	}

	@Override
	public void removeEventListener() {
		reference.removeEventListener(this);
	}
}
