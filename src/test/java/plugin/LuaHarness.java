package plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.draderex.love.LoveActivity;

import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A LoveActivity whose Lua state runs test code; events reach Lua's table "ev" through the listener "on". */
class LuaHarness {
	/**
	 * Built at field initialisation so the constructor can already run Lua.
	 */
	final ActivityController<LoveActivity> controller = Robolectric.buildActivity(LoveActivity.class).setup();

	LuaHarness() {
		lua("ev = {} function on(e) ev[#ev + 1] = e end");
	}

	/** Runs the code; what it returns comes back as a string (tostring). */
	String lua(String code) {
		LuaState L = controller.get().getLuaState();
		try {
			// Wrapping the code in a function lets it either return or not; tostring turns the
			// result into text, nil becoming "nil".
			L.load(new ByteArrayInputStream(("local r = (function() " + code + " end)() return tostring(r)").getBytes(StandardCharsets.UTF_8)), "=test");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		L.call(0, 1);
		String result = L.toString(-1);
		L.pop(1);
		return result;
	}

	/** Runs posted UI work and Lua's callbacks until the Lua expression holds (10 s at most), then returns what value gives. */
	String await(String condition, String value) throws InterruptedException {
		// Wall-clock limit, since answers may come from background threads.
		long deadline = System.currentTimeMillis() + 10000;
		// Callbacks stay queued until flushed, so each check flushes first.
		while (!"true".equals(lua("_flushNativeCallbacks() return " + condition))) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + condition + "; events: " + lua("return #ev"));
			}
			// Runs work posted to the main thread, then sleeps so background threads can progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		return lua("return " + value);
	}

	void expect(String expected, String condition, String value) throws InterruptedException {
		assertEquals(expected, await(condition, value));
	}
}
