// Stand-in for Play services' Tasks: call() runs work later on the main looper and gives its Task.
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;

public final class Tasks {
	public static <TResult> Task<TResult> call(Callable<TResult> work) {
		return new Task<>(work);
	}
}
