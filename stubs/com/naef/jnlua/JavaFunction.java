// Stand-in for JNLua's JavaFunction (part of the LÖVE engine side): a Java function that Lua can call.
package com.naef.jnlua;

public interface JavaFunction {
	/** Arguments are at indexes 1..n of the function's own frame; returns how many results it pushed. */
	int invoke(LuaState luaState);
}
