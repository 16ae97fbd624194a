package plugin.firebase_firestore;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.love2d.android.LuaCallback;

@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction {

	/**
	 * Every function here takes its single argument (a parameter table or an id string) at stack slot 1.
	 */
	private static final int argFirst = 1;
	private static final String ADD_DOCUMENT_WATCH_PARAMETER_DOCUMENT_PATH = "documentPath";
	private static final String ADD_DOCUMENT_WATCH_PARAMETER_NOTIFY_METADATA_CHANGES = "notifyMetadataChanges";
	private static final String FETCH_DOCUMENT_PARAMETER_DOCUMENT_PATH = "documentPath";
	private static final String FETCH_DOCUMENT_PARAMETER_ON_SUCCESS = "onSuccess";
	private static final String FETCH_DOCUMENT_PARAMETER_ON_ERROR = "onError";

	// Synchronized: Lua's thread adds and aborts fetches while completion removes them on the main thread.
	private Map<String, CancellableOnCompleteListener<DocumentSnapshot>> documentFetchListeners = Collections.synchronizedMap(new HashMap<>());
	private Map<String, FirestoreDocumentSnapshotEventListener> documentSnapshotListeners = new HashMap<>();

	private int abortFetchDocument(LuaState L) {
		L.setTop(argFirst);
		String documentFetchId = L.checkString(argFirst);

		// Check to see if we have the document fetch listener registered; the map's lock keeps a
		// completion from removing it in between:
		synchronized (documentFetchListeners) {
			if (documentFetchListeners.containsKey(documentFetchId)) {
				// We found the listener. Let's remove it!
				CancellableOnCompleteListener<DocumentSnapshot> documentFetchListener =
						documentFetchListeners.remove(documentFetchId);
				// Now we cancel it so it can't disrupt the application.
				documentFetchListener.cancel();
			}
		}

		return 0;
	}

	private int addDocumentWatch(@NonNull LuaState L) {
		// Only the parameter table is kept, so the four fields pushed below sit at known slots.
		L.setTop(argFirst);
		L.getField(argFirst, ADD_DOCUMENT_WATCH_PARAMETER_DOCUMENT_PATH);
		ArrayList<String> documentPath = L.checkArray(-1, String.class);
		// The watch shares the onSuccess and onError field names with fetchDocument.
		L.getField(argFirst, FETCH_DOCUMENT_PARAMETER_ON_SUCCESS);
		LuaCallback onSuccess = LuaCallback.fromLua(L, -1);
		L.getField(argFirst, FETCH_DOCUMENT_PARAMETER_ON_ERROR);
		LuaCallback onError = LuaCallback.fromLua(L, -1);
		L.getField(argFirst, ADD_DOCUMENT_WATCH_PARAMETER_NOTIFY_METADATA_CHANGES);
		// A missing field defaults to false.
		boolean notifyMetadataChanges = L.checkBoolean(-1, false);
		// Let's make sure to pop that stack!
		L.pop(4);

		FirestoreDocumentSnapshotEventListener documentSnapshotEventListener =
				TPNFirebaseFirestore.addDocumentWatch(documentPath, onSuccess, onError, notifyMetadataChanges);

		// Create a new key and let's register the event listener in the map:
		String documentWatchId = UUID.randomUUID().toString();
		// The id lets Lua remove this watch later; without the map entry the listener could not be
		// detached.
		documentSnapshotListeners.put(documentWatchId, documentSnapshotEventListener);

		// Return identifier so users can remove the associated listener.
		L.pushString(documentWatchId);

		return 1;
	}

	private int fetchDocument(@NonNull LuaState L) {
		// Each field is popped right after reading so -1 always refers to the newest field.
		L.setTop(argFirst);
		L.getField(argFirst, FETCH_DOCUMENT_PARAMETER_DOCUMENT_PATH);
		ArrayList<String> documentPath = L.checkArray(-1, String.class);
		L.pop(1);
		L.getField(argFirst, FETCH_DOCUMENT_PARAMETER_ON_SUCCESS);
		LuaCallback onSuccess = LuaCallback.fromLua(L, -1);
		L.pop(1);
		L.getField(argFirst, FETCH_DOCUMENT_PARAMETER_ON_ERROR);
		LuaCallback onError = LuaCallback.fromLua(L, -1);
		L.pop(1);

		final CancellableOnCompleteListener<DocumentSnapshot> onCompleteListener =
				TPNFirebaseFirestore.fetchDocument(documentPath, onSuccess, onError);

		// The id stays valid until completion or abort, whichever comes first.
		final String documentFetchId = UUID.randomUUID().toString();
		// Save to HashMap so it can be cancelled by the user later.
		documentFetchListeners.put(documentFetchId, onCompleteListener);
		// Add a listener so that the onCompleteListener is removed on completion to prevent memory leaks:
		onCompleteListener.addOnCompleteListenerToTask(new OnCompleteListener<DocumentSnapshot>() {
			@Override
			public void onComplete(@NonNull Task<DocumentSnapshot> task) {
				// Runs after completion whether the fetch succeeded, failed or was cancelled, so
				// the map doesn't grow.
				documentFetchListeners.remove(documentFetchId);
			}
		});
		// Return documentFetchId so the user can abort fetching:
		L.pushString(documentFetchId);
		return 1;
	}

	private int removeDocumentWatch(@NonNull LuaState L) {
		L.setTop(argFirst);
		String documentWatchId = L.checkString(argFirst);

		FirestoreDocumentSnapshotEventListener documentSnapshotEventListener =
				documentSnapshotListeners.remove(documentWatchId);
		TPNFirebaseFirestore.removeDocumentWatch(documentSnapshotEventListener);

		return 0;
	}

	@Override
	public int invoke(LuaState L) {
		ModuleFunction[] functions = new ModuleFunction[] {
				new ModuleFunction("addDocumentWatch", new JavaFunction() {
					@Override
					public int invoke(@NonNull LuaState L) {
						return addDocumentWatch(L);
					}
				}),
				new ModuleFunction("removeDocumentWatch", new JavaFunction() {
					@Override
					public int invoke(@NonNull LuaState L) {
						return removeDocumentWatch(L);
					}
				}),
				new ModuleFunction("fetchDocument", new JavaFunction() {
					@Override
					public int invoke(@NonNull LuaState L) {
						return fetchDocument(L);
					}
				}),
				new ModuleFunction("abortFetchDocument", new JavaFunction() {
					@Override
					public int invoke(@NonNull LuaState L) {
						return abortFetchDocument(L);
					}
				})
		};

		return L.pushModuleTable(functions);
	}
}
