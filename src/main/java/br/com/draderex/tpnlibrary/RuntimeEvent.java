package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

import java.util.HashMap;

/**
 * An event for the game: its name and fields reach Lua as one table, {name = ..., key = value...},
 * passed to the global function love.runtimeevent when the game defines it.
 */
public class RuntimeEvent extends HashMap<String, Object> implements TPNRuntimeTask {
	private final String name;

	public RuntimeEvent(String name) {
		this.name = name;
	}

	@Override
	public void executeUsing(TPNRuntime runtime) {
		LuaState L = runtime.getLuaState();
		L.getGlobal("love");
		if (L.isTable(-1)) {
			L.getField(-1, "runtimeevent");
			if (L.isFunction(-1)) {
				// A copy, so adding name leaves this event's own fields unchanged. A field called
				// name is overwritten.
				HashMap<String, Object> event = new HashMap<>(this);
				event.put("name", name);
				L.pushJavaObject(event);
				L.call(1, 0);
			} else {
				L.pop(1);
			}
		}
		// Pops love, or whatever non-table value it holds, so the stack is left as it was.
		L.pop(1);
	}
}
