/*
 * Base for a one-shot Task completion listener that can be cancelled and that keeps the Task it
 * watches. setTask must be called before addOnCompleteListenerToTask, which attaches listeners to
 * that Task. Subclasses check isCancelled inside onComplete while holding the instance lock.
 */
package plugin.firebase_firestore;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

abstract class CancellableOnCompleteListener<T> implements OnCompleteListener<T> {

	private Task<T> task;
	private boolean cancelled = false;

	void addOnCompleteListenerToTask(OnCompleteListener<T> listener) {
		// The activity-scoped overload ties the listener to the activity from TPNEnvironment.
		task.addOnCompleteListener(TPNEnvironment.getActivity(), listener);
	}

	void cancel() {
		// This locks the same monitor that subclasses hold in onComplete, so cancelling waits for
		// a callback already running and blocks one that has not started.
		synchronized (this) {
			cancelled = true;
		}
	}

	boolean isCancelled() {
		return cancelled;
	}

	void setTask(Task<T> task) {
		this.task = task;
	}
}
