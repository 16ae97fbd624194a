/*
 * Robolectric tests of LoveActivity as a game sees it: what create sets up, how launch intents
 * become runtime events, how lifecycle, activity and permission results reach registered
 * listeners, and how native callbacks wait in a queue until Lua flushes it. The lua helper runs a
 * chunk in the activity's own LuaState. COLLECT_EVENTS installs a love.runtimeevent handler, and
 * flushedEvents runs the queued callbacks before reading what that handler collected.
 */
package br.com.draderex.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import br.com.draderex.notifications.DataNotification;
import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.TPNPermissionListener;

import com.crashlytics.android.Crashlytics;
import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.love2d.android.LuaCallback;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoveActivityTest {
	/** Runs Lua code in the activity's state; a returned value comes back as a string. */
	static String lua(LoveActivity activity, String code) {
		// The chunk name "=test" makes Lua show error positions as "test" rather than as a quoted
		// source.
		LuaState L = activity.getLuaState();
		try {
			L.load(new ByteArrayInputStream(code.getBytes("UTF-8")), "=test");
		} catch (java.io.IOException e) {
			// An IOException from in-memory bytes becomes an AssertionError, so callers need no
			// throws clause.
			throw new AssertionError(e);
		}
		// Exactly one result is kept whatever the chunk returns, so a chunk without return leaves
		// a nil slot. The pop below removes it, so repeated calls leave the stack as it was.
		L.call(0, 1);
		String result = L.toString(-1);
		L.pop(1);
		return result;
	}

	/** Collects the runtime events that reach Lua, as "name type url|data" lines. */
	private static final String COLLECT_EVENTS = "events = {} function love.runtimeevent(e) "
			+ "events[#events + 1] = e.name .. ' ' .. e.type .. ' ' .. tostring(e.url or e.data) end";

	/**
	 * Events reach the handler only once _flushNativeCallbacks runs the queued callbacks; reading
	 * events without it would see too few.
	 */
	private static String flushedEvents(LoveActivity activity) {
		return lua(activity, "_flushNativeCallbacks() return table.concat(events, ';')");
	}

	/**
	 * Records every callback in order as a short string. A permission result keeps only its first
	 * grant value, so it needs a non-empty array.
	 */
	private static class RecordingListener implements TPNActivityListener, TPNPermissionListener {
		final List<String> calls = new ArrayList<>();

		public void onCreate() { calls.add("create"); }
		public void onStart() { calls.add("start"); }
		public void onResume() { calls.add("resume"); }
		public void onPause() { calls.add("pause"); }
		public void onStop() { calls.add("stop"); }
		public void onDestroy() { calls.add("destroy"); }
		public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode + " " + resultCode); }
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { calls.add("permission " + requestCode + " " + grantResults[0]); }
	}

	@Test
	public void appStartsAndScreenOffPausesTheGame() {
		// The listener is registered before create, so it hears onCreate; only create runs here,
		// so "create" is its sole call.
		RecordingListener listener = new RecordingListener();
		TPNEnvironment.registerActivityListeners(listener);
		LoveActivity activity = Robolectric.buildActivity(LoveActivity.class).create().get();

		assertNotNull(Crashlytics.getInstance());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(activity.getContentView().getChildAt(activity.getContentView().getChildCount() - 1) instanceof ImageView);
		assertEquals(Arrays.asList("create"), listener.calls);
		assertEquals(activity, TPNEnvironment.getActivity());
		lua(activity, COLLECT_EVENTS);
		// The start event has neither url nor data, so tostring gives "nil": "system
		// applicationStart nil".
		assertEquals("system applicationStart nil", flushedEvents(activity));

		assertFalse(activity.isPaused());
		// The broadcast is delivered through the main looper; without idle() the receiver would
		// not have run, and the activity would still read as not paused.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isPaused());
	}

	@Test
	public void launchIntentsBecomeOpenAndNotificationEvents() {
		// Expected order: the open event with the intent's URI, then the notification's data with
		// type local, then applicationStart last.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open/level?id=3"));
		new DataNotification(7, "{\"gift\":1}", "m1").putInto(intent);
		LoveActivity activity = Robolectric.buildActivity(LoveActivity.class, intent).create().get();
		lua(activity, COLLECT_EVENTS);
		assertEquals("system applicationOpen game://open/level?id=3;notification local {\"gift\":1};system applicationStart nil",
				flushedEvents(activity));

		// An intent with neither data nor a notification adds nothing before the start event.
		LoveActivity plain = Robolectric.buildActivity(LoveActivity.class, new Intent()).create().get();
		lua(plain, COLLECT_EVENTS);
		assertEquals("system applicationStart nil", flushedEvents(plain));
	}

	@Test
	public void lifecycleAndResultsReachTheListeners() {
		RecordingListener listener = new RecordingListener();
		// The activity is created before the listener is registered, so "create" is missing from
		// the expected list while start and resume appear.
		ActivityController<LoveActivity> controller = Robolectric.buildActivity(LoveActivity.class).create();
		TPNEnvironment.registerActivityListeners(listener);
		// The returned code is what routes a permission result to this listener.
		int requestCode = TPNEnvironment.registerPermissionListeners(listener);
		LoveActivity activity = controller.start().resume().get();
		activity.onActivityResult(12, 34, null);
		activity.onRequestPermissionsResult(requestCode, new String[]{"p"}, new int[]{-1});
		// After unregistering, the second result with grant 0 is not recorded: only the -1 entry
		// is expected.
		TPNEnvironment.unregisterPermissionListeners(listener);
		activity.onRequestPermissionsResult(requestCode, new String[]{"p"}, new int[]{0});
		controller.pause().stop().destroy();

		assertEquals(Arrays.asList("start", "resume", "result 12 34", "permission " + requestCode + " -1",
				"pause", "stop", "destroy"), listener.calls);
		// Destroying the activity clears TPNEnvironment's current activity.
		assertNull(TPNEnvironment.getActivity());
	}

	@Test
	public void nativeResultsReachLuaInOrderWhenFlushed() throws Exception {
		LoveActivity activity = Robolectric.buildActivity(LoveActivity.class).create().get();
		LuaState L = activity.getLuaState();
		// record turns each argument into text. A table gives its k field or, without one, its
		// array joined by commas, so the map arrives as "map" and the list as "a,b".
		lua(activity, "got = {} function record(...) local parts = {} "
				+ "for i, v in ipairs({...}) do parts[i] = type(v) == 'table' and (v.k or table.concat(v, ',')) or tostring(v) end "
				+ "got[#got + 1] = table.concat(parts, ' ') end");
		L.getGlobal("record");
		// Wraps the Lua function at the top of the stack; after the pop, only the callback refers
		// to it.
		final LuaCallback callback = LuaCallback.fromLua(L, -1);
		L.pop(1);
		final HashMap<String, Object> map = new HashMap<>();
		map.put("k", "map");
		// The first invocation comes from another thread, which is joined, so it is queued before
		// the main-thread call below.
		Thread other = new Thread(new Runnable() {
			@Override
			public void run() {
				callback.invokeWith(true, map, Arrays.asList("a", "b"), "bytes".getBytes());
			}
		});
		other.start();
		other.join();
		callback.invokeWith(2.5);
		// "0": neither invocation has run yet, since both are only queued.
		assertEquals("0", lua(activity, "return #got"));

		// The flush runs both in the order they were made, and the byte array reaches Lua as the
		// string "bytes".
		assertEquals("true map a,b bytes;2.5", lua(activity, "_flushNativeCallbacks() return table.concat(got, ';')"));
		// Index 1 holds no function here, and fromLua gives null for it.
		assertNull(LuaCallback.fromLua(L, 1));
	}
}
