/*
 * Static state that the plugins share: the current activity, the dispatcher that carries tasks to
 * Lua's thread, and two listener registries. Each notify method fans one lifecycle step, activity
 * result or permission result out to every registered listener, in registration order. Events and
 * launch notifications reach Lua as runtime tasks through dispatchTask.
 */
package br.com.draderex.tpnlibrary;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import br.com.draderex.notifications.DataNotification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.love2d.android.GameActivity;

/**
 * What the plugins share: the current game activity, the queue of work for Lua's own thread, and the
 * listeners that hear the activity's lifecycle and permission results.
 */
public final class TPNEnvironment {
	private static GameActivity currentActivity;
	private static TPNRuntimeTaskDispatcher runtimeTaskDispatcher;
	/**
	 * A copy-on-write list, so a listener may register while a notify loop runs without breaking
	 * it; the running loop sees the old list.
	 */
	private static final List<TPNActivityListener> activityListeners = new CopyOnWriteArrayList<>();
	/**
	 * Maps each permission listener to its request code, in registration order; guarded by the
	 * class lock.
	 */
	private static final LinkedHashMap<TPNPermissionListener, Integer> permissionListeners = new LinkedHashMap<>();
	/**
	 * Codes start at 1, and each registration takes the next one.
	 */
	private static int nextPermissionRequestCode = 1;

	private TPNEnvironment() {
	}

	public static GameActivity getActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(GameActivity activity) {
		currentActivity = activity;
	}

	public static void setRuntimeTaskDispatcher(TPNRuntimeTaskDispatcher dispatcher) {
		runtimeTaskDispatcher = dispatcher;
	}

	/** Queues the task for Lua's own thread; from any thread. */
	public static void dispatchTask(TPNRuntimeTask task) {
		// Without a dispatcher the task is logged and dropped, not kept for later.
		if (runtimeTaskDispatcher == null) {
			Log.w("TPNEnvironment", "No runtime task dispatcher; task dropped.");
			return;
		}
		runtimeTaskDispatcher.dispatch(task);
	}

	public static void dispatchRuntimeEvent(RuntimeEvent event) {
		dispatchTask(event);
	}

	/** The game was opened from a notification: a "notification" event with its data. */
	public static void dispatchLaunchNotificationEvent(DataNotification notification) {
		RuntimeEvent event = new RuntimeEvent("notification");
		event.put("type", "local");
		event.put("applicationState", "inactive");
		event.put("id", notification.getId());
		event.put("data", notification.getData());
		event.put("messageId", notification.getMessageId());
		dispatchRuntimeEvent(event);
	}

	/** Posts the runnable to the main (UI) thread. */
	public static void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void registerActivityListeners(TPNActivityListener... listeners) {
		for (TPNActivityListener listener : listeners) {
			// Skips a listener that is already present, by equals, so registering twice does not
			// double its calls.
			if (!activityListeners.contains(listener)) {
				activityListeners.add(listener);
			}
		}
	}

	/** Registers the listener and returns the request code that its permission request must use. */
	public static synchronized int registerPermissionListeners(TPNPermissionListener listener) {
		int requestCode = nextPermissionRequestCode++;
		// Registering the same listener again replaces its code but keeps its place in the order.
		permissionListeners.put(listener, requestCode);
		return requestCode;
	}

	public static synchronized void unregisterPermissionListeners(TPNPermissionListener listener) {
		permissionListeners.remove(listener);
	}

	public static void notifyPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		List<TPNPermissionListener> listeners;
		synchronized (TPNEnvironment.class) {
			// Copied under the lock and called outside it, so a listener may unregister itself
			// during its call. Every listener hears every result, so each must compare requestCode
			// with its own code.
			listeners = new ArrayList<>(permissionListeners.keySet());
		}
		for (TPNPermissionListener listener : listeners) {
			listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public static void notifyActivityResult(int requestCode, int resultCode, Intent data) {
		for (TPNActivityListener listener : activityListeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void notifyOnCreate() {
		for (TPNActivityListener listener : activityListeners) {
			listener.onCreate();
		}
	}

	public static void notifyOnStart() {
		for (TPNActivityListener listener : activityListeners) {
			listener.onStart();
		}
	}

	public static void notifyOnResume() {
		for (TPNActivityListener listener : activityListeners) {
			listener.onResume();
		}
	}

	public static void notifyOnPause() {
		for (TPNActivityListener listener : activityListeners) {
			listener.onPause();
		}
	}

	public static void notifyOnStop() {
		for (TPNActivityListener listener : activityListeners) {
			listener.onStop();
		}
	}

	public static void notifyOnDestroy() {
		for (TPNActivityListener listener : activityListeners) {
			listener.onDestroy();
		}
	}
}
