// Stand-in for Firebase Storage's StorageReference: a file in the in-memory bucket; its calls finish
// later on the main looper.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {
	private final FirebaseStorage storage;
	private final String path;

	StorageReference(FirebaseStorage storage, String path) {
		this.storage = storage;
		this.path = path;
	}

	public StorageReference child(String pathString) {
		return new StorageReference(storage, path + "/" + pathString.replaceAll("^/+|/+$", ""));
	}

	private byte[] file() throws StorageException {
		synchronized (storage.files) {
			byte[] bytes = storage.files.get(path);
			if (bytes == null) {
				throw new StorageException("Object does not exist at location.");
			}
			return bytes;
		}
	}

	public UploadTask putBytes(final byte[] bytes) {
		return new UploadTask(() -> {
			synchronized (storage.files) {
				storage.files.put(path, bytes.clone());
			}
			return new UploadTask.TaskSnapshot();
		});
	}

	public Task<StorageMetadata> getMetadata() {
		return Tasks.call(() -> new StorageMetadata(file().length));
	}

	public Task<byte[]> getBytes(final long maxDownloadSizeBytes) {
		return Tasks.call(() -> {
			byte[] bytes = file();
			if (bytes.length > maxDownloadSizeBytes) {
				throw new StorageException("The maximum allowed buffer size was exceeded.");
			}
			return bytes.clone();
		});
	}

	public Task<Void> delete() {
		return Tasks.call(() -> {
			file();
			synchronized (storage.files) {
				storage.files.remove(path);
			}
			return null;
		});
	}
}
