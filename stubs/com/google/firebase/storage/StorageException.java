// Stand-in for Firebase Storage's StorageException: why a storage call failed.
package com.google.firebase.storage;

public class StorageException extends Exception {
	StorageException(String message) {
		super(message);
	}
}
