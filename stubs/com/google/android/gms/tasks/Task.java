// Stand-in for Play services' Task: its work runs later on the main looper, its value or exception
// completes it, and its listeners are then called there, in the order they were added.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Task<TResult> {
	private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
	private boolean complete;
	private TResult result;
	private Exception exception;

	protected Task(final Callable<TResult> work) {
		post(() -> {
			TResult value = null;
			Exception failure = null;
			try {
				value = work.call();
			} catch (Exception e) {
				failure = e;
			}
			List<OnCompleteListener<TResult>> waiting;
			synchronized (this) {
				result = value;
				exception = failure;
				complete = true;
				waiting = new ArrayList<>(listeners);
				listeners.clear();
			}
			for (OnCompleteListener<TResult> listener : waiting) {
				listener.onComplete(this);
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public synchronized boolean isSuccessful() {
		return complete && exception == null;
	}

	/**
	 * Null before completion or after a failure here; the real getResult throws
	 * IllegalStateException or RuntimeExecutionException.
	 */
	public synchronized TResult getResult() {
		return result;
	}

	public synchronized Exception getException() {
		return exception;
	}

	public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
		synchronized (this) {
			if (!complete) {
				listeners.add(listener);
				return this;
			}
		}
		post(() -> listener.onComplete(this));
		return this;
	}

	/** The real one drops the listener when the activity stops; this one keeps it. */
	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		return addOnCompleteListener(listener);
	}

	public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
		return addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				listener.onSuccess(task.getResult());
			}
		});
	}

	public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
		return addOnCompleteListener(task -> {
			if (!task.isSuccessful()) {
				listener.onFailure(task.getException());
			}
		});
	}
}
