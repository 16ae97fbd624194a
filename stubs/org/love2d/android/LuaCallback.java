// Stand-in for the LÖVE engine's LuaCallback: a Lua function kept by Java and called on Lua's own
// thread, through the queue of TPNEnvironment, with its arguments turned into Lua values.
package org.love2d.android;

import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.TPNRuntime;
import br.com.draderex.tpnlibrary.TPNRuntimeTask;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

public class LuaCallback implements Callback {
	private final Object function;

	private LuaCallback(Object function) {
		this.function = function;
	}

	/** The function at the index, or null when that value is no function. */
	public static LuaCallback fromLua(LuaState L, int index) {
		return L.type(index) == LuaType.FUNCTION ? new LuaCallback(L.toJavaObjectRaw(index)) : null;
	}

	@Override
	public void invokeWith(final Object... args) {
		TPNEnvironment.dispatchTask(new TPNRuntimeTask() {
			@Override
			public void executeUsing(TPNRuntime runtime) {
				LuaState L = runtime.getLuaState();
				L.pushJavaObjectRaw(function);
				for (Object arg : args) {
					L.pushJavaObject(arg);
				}
				L.call(args.length, 0);
			}
		});
	}
}
