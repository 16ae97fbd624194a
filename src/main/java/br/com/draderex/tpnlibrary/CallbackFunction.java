package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import org.love2d.android.LuaCallback;

/**
 * A Lua function, registered under this object's name, that Lua calls with the function that is to
 * hear an event; Java then calls it on Lua's own thread with callFunctionWith.
 */
public class CallbackFunction implements NamedJavaFunction {
	private final String name;
	/**
	 * Written on Lua's thread and read from any thread, hence volatile.
	 */
	private volatile LuaCallback callback;

	public CallbackFunction(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	/** Keeps the function at argument 1; nil clears it. */
	@Override
	public int invoke(LuaState L) {
		callback = LuaCallback.fromLua(L, 1);
		return 0;
	}

	/** Queues a call of the registered function, if any, with these arguments. */
	public void callFunctionWith(Object... args) {
		// Read once, so a discard between the check and the call cannot lead to a null call.
		LuaCallback current = callback;
		if (current != null) {
			current.invokeWith(args);
		}
	}

	public void discard() {
		callback = null;
	}
}
