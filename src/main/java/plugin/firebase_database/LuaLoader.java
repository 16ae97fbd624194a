/*
 * Lua module that reads, writes and watches Realtime Database locations. invoke fetches the
 * database instance and returns a table of five functions, so it must run before any of them. A
 * path is passed in from Lua as an array of strings and turned into a chain of child references
 * from the root. Each watch gets a random UUID string that Lua keeps; the map below ties it to the
 * live listener, and removeWatch uses it to detach. Writes report their outcome asynchronously
 * through a Lua callback.
 */
package plugin.firebase_database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.love2d.android.LuaCallback;

import plugin.firebase_common.RemovableEventListener;

@SuppressWarnings({"SameReturnValue", "WeakerAccess"})
public class LuaLoader implements JavaFunction {

	private FirebaseDatabase database;
	// Keyed by the UUID strings handed back to Lua. An entry leaves the map only through
	// removeWatch.
	private HashMap<String, RemovableEventListener> eventListeners = new HashMap<>();

	private int addChildWatch(LuaState L) {
		RemovableEventListener watch = createEventListener(L, true);
		return saveEventListener(L, watch);
	}

	private int addValueWatch(LuaState L) {
		RemovableEventListener watch = createEventListener(L, false);
		return saveEventListener(L, watch);
	}

	@NonNull
	private RemovableEventListener createEventListener(LuaState L, boolean childEvents) {
		// Forcing exactly two stack slots pads missing arguments with nil and drops extras, so
		// slot 1 is the path table and slot 2 is the callback.
		L.setTop(2);
		DatabaseReference reference = getReference(getPathFromLua(L, 1));
		LuaCallback callback = LuaCallback.fromLua(L, 2);
		RemovableEventListener watch;
		if (childEvents) {
			watch = new FirebaseDatabaseChildEventListener(reference, callback);
		} else {
			watch = new FirebaseDatabaseValueEventListener(reference, callback);
		}
		return watch;
	}

	private List<String> getPathFromLua(LuaState L, int arg) {
		int len = L.tableSize(arg);
		// rawGet pushes onto the stack, so an absolute index keeps the table's position steady
		// while values are pushed and popped.
		int tableIndex = L.normalizeIndex(arg);
		
		ArrayList<String> list = new ArrayList<>();
		for (int i = 1; i <= len; i++) {
			L.rawGet(tableIndex, i);
			// checkString raises a Lua error on a non-string element. For example, {"users", "u1"}
			// becomes the list ["users", "u1"].
			list.add(L.checkString(-1));
			L.pop(1);
		}
		
		return list;
	}

	private DatabaseReference getReference(List<String> path) {
		// An empty path leaves the root reference. For example, ["a", "b"] gives
		// root.child("a").child("b").
		DatabaseReference reference = database.getReference();
		for (String chunk : path) {
			reference = reference.child(chunk);
		}
		return reference;
	}

	private int pushAndWriteValue(LuaState L) {
		L.setTop(3);
		List<String> path = getPathFromLua(L, 1);
		Object value = L.checkJavaObject(2, Object.class);
		final LuaCallback callback = LuaCallback.fromLua(L, 3);

		// push() adds a child under the path with a generated key. The value is written there, not
		// at the path itself.
		final DatabaseReference reference = getReference(path).push();
		reference.setValue(value, new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
				String error = null;
				if (databaseError != null) {
					error = databaseError.getMessage();
				}
				// The callback gets the generated key and then the error message, or nil when the
				// write succeeded.
				callback.invokeWith(reference.getKey(), error);
			}
		});

		return 0;
	}

	private int removeWatch(LuaState L) {
		String id = L.checkString(1);
		// The mapping is dropped before the listener is detached, so the id cannot be used again.
		RemovableEventListener watch = eventListeners.remove(id);
		watch.removeEventListener();
		return 0;
	}

	private int saveEventListener(LuaState L, RemovableEventListener watch) {
		// A random UUID string serves as the watch id and is returned to Lua as the single result.
		String id = UUID.randomUUID().toString();
		eventListeners.put(id, watch);
		L.pushString(id);
		return 1;
	}

	private int writeValue(LuaState L) {
		L.setTop(3);
		List<String> path = getPathFromLua(L, 1);
		Object value = L.checkJavaObject(2, Object.class);
		final LuaCallback callback = LuaCallback.fromLua(L, 3);

		DatabaseReference reference = getReference(path);
		reference.setValue(value, new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
				String error = null;
				if (databaseError != null) {
					error = databaseError.getMessage();
				}
				// Unlike pushAndWriteValue, the callback gets only the error message or nil.
				callback.invokeWith(error);
			}
		});

		return 0;
	}

	@Override
	public int invoke(LuaState L) {
		// The database field is assigned here, when the module loads, and every module function
		// depends on it.
		database = FirebaseDatabase.getInstance();

		ModuleFunction[] luaFunctions = new ModuleFunction[] {
				new ModuleFunction("addValueWatch", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return addValueWatch(L);
					}
				}),
				new ModuleFunction("addChildWatch", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return addChildWatch(L);
					}
				}),
				new ModuleFunction("removeWatch", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return removeWatch(L);
					}
				}),
				new ModuleFunction("writeValue", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return writeValue(L);
					}
				}),
				new ModuleFunction("pushAndWriteValue", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return pushAndWriteValue(L);
					}
				})
		};

		return L.pushModuleTable(luaFunctions);
	}
}
