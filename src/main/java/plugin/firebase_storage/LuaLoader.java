/*
 * Exposes init, save, load and delete to Lua for Firebase Storage files whose names are paths
 * under the app's default bucket. init must run first: it builds the root reference from the
 * bucket in the FirebaseApp options, and the other three resolve names as children of it. Each
 * file operation returns to Lua at once with no values. Its outcome arrives later through a Lua
 * callback, called with (true), (true, bytes) or (false, message).
 */
package plugin.firebase_storage;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import org.love2d.android.LuaCallback;

public class LuaLoader implements JavaFunction {
    /**
     * Root reference for the bucket. It stays null until init runs, and every file operation
     * builds on it.
     */
    private StorageReference storageRef;
    /**
     * Obtained once, when the loader object is constructed, before init runs.
     */
    private FirebaseStorage storage = FirebaseStorage.getInstance();

    /**
     * [callback]
     *      success -> Boolean
     *      message -> string (only on failure)
     */
    private int delete(LuaState L) {
        // Argument 1 is the file path under the bucket root and argument 2 is the callback.
        String storageFileName = L.checkString(1);
        final LuaCallback callback = LuaCallback.fromLua(L, 2);

        // A successful delete reports only (true). A failure goes through the shared listener,
        // which adds the exception message.
        storageRef.child(storageFileName).delete()
            .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    luaCallback(callback, true);
                }
            })
            .addOnFailureListener(new OnOperationFailureListener(callback));
        return 0;
    }

    private int init(LuaState L) {
        FirebaseOptions firebaseOptions = FirebaseApp.getInstance().getOptions();
        String storageBucket = firebaseOptions.getStorageBucket();
        storageRef = storage.getReferenceFromUrl("gs://" + storageBucket);
        return 0;
    }

    private int load(LuaState L) {
        String storageFileName = L.checkString(1);
        final LuaCallback callback = LuaCallback.fromLua(L, 2);
        final StorageReference pathReference = storageRef.child(storageFileName);

        // Load takes two steps: it first reads the metadata to learn the stored size, then
        // downloads with that size as the byte limit.
        pathReference.getMetadata()
            .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                @Override
                public void onSuccess(StorageMetadata storageMetadata) {
                    // For a 2048-byte file the download limit is 2048.
                    long maxDownloadSize = storageMetadata.getSizeBytes();

                    // A failure at either the metadata step or the download step reaches the same
                    // callback as (false, message).
                    pathReference.getBytes(maxDownloadSize)
                        .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                            @Override
                            public void onSuccess(byte[] bytes) {
                                luaCallback(callback, true, bytes);
                            }
                        })
                        .addOnFailureListener(new OnOperationFailureListener(callback));
                }
            })
            .addOnFailureListener(new OnOperationFailureListener(callback));

        return 0;
    }

    /**
     * These overloads all pass the success flag first, then either nothing, a message, or the file
     * bytes.
     */
    private void luaCallback(LuaCallback callback, boolean success) {
        callback.invokeWith(success);
    }
    private void luaCallback(LuaCallback callback, boolean success, String message) {
        callback.invokeWith(success, message);
    }
    private void luaCallback(LuaCallback callback, boolean success, byte[] data) {
        callback.invokeWith(success, data);
    }

    private int save(LuaState L) {
        String storageFileName = L.checkString(1);
        // Argument 2 is read as a raw byte array, so binary content passes through unchanged.
        // Argument 3 is the callback.
        byte[] data = L.checkBytes(2);
        final LuaCallback callback = LuaCallback.fromLua(L, 3);
        StorageReference pathReference = storageRef.child(storageFileName);
        pathReference.putBytes(data)
            .addOnFailureListener(new OnOperationFailureListener(callback))
            .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The upload snapshot is not passed on, so Lua learns only that the save
                    // succeeded.
                    luaCallback(callback, true);
                }
            });
        return 0;
    }

    /**
     * Shared by delete, load and save, so each failure reaches Lua as (false, the exception's
     * localized message).
     */
    private class OnOperationFailureListener implements OnFailureListener {
        LuaCallback callback;

        OnOperationFailureListener(final LuaCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(@NonNull Exception exception) {
            luaCallback(callback, false, exception.getLocalizedMessage());
        }
    }

    @Keep
    public int invoke(LuaState L) {
        JavaFunction init = new JavaFunction() {
            public int invoke(LuaState L) {
                return init(L);
            }
        };
        JavaFunction save = new JavaFunction() {
            public int invoke(LuaState L) {
                return save(L);
            }
        };
        JavaFunction load = new JavaFunction() {
            public int invoke(LuaState L) {
                return load(L);
            }
        };

        JavaFunction delete = new JavaFunction() {
            public int invoke(LuaState L) {
                return delete(L);
            }
        };

        ModuleFunction[] luaFunctions = new ModuleFunction[] {
            new ModuleFunction("init", init),
            new ModuleFunction("save", save),
            new ModuleFunction("load", load),
            new ModuleFunction("delete", delete),
        };

        // Every entry calls methods of this instance, so all of them share the storageRef that
        // init sets.
        return L.pushModuleTable(luaFunctions);
    }
}
