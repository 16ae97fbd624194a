// Stand-in for Play services' PendingResult: a result that reaches its callback later, on the main looper.
package com.google.android.gms.common.api;

import com.google.android.gms.tasks.Task;

public class PendingResult<R> {
	private final Task<R> task;

	public PendingResult(Task<R> task) {
		this.task = task;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		// Only successes reach the callback here; the real one also delivers failed results.
		task.addOnSuccessListener(callback::onResult);
	}
}
