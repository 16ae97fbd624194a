// Stand-in for JNLua's LuaRuntimeException: a Lua error seen from Java; thrown from a Java function it becomes a Lua error.
package com.naef.jnlua;

public class LuaRuntimeException extends RuntimeException {
	public LuaRuntimeException(String message) {
		super(message);
	}

	public LuaRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
