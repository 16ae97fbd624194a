package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * What a runtime task runs with: the Lua state, on Lua's own thread.
 */
public class TPNRuntime {
	private final LuaState luaState;

	/**
	 * Use it only inside executeUsing, on Lua's own thread.
	 */
	public TPNRuntime(LuaState luaState) {
		this.luaState = luaState;
	}

	public LuaState getLuaState() {
		return luaState;
	}
}
