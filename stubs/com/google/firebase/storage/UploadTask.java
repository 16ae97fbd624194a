// Stand-in for Firebase Storage's UploadTask: an upload, done later on the main looper.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
	UploadTask(Callable<TaskSnapshot> work) {
		super(work);
	}

	public static class TaskSnapshot {
		TaskSnapshot() {
		}
	}
}
