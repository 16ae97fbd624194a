// Stand-in for the LÖVE engine's Callback: a result handed back from Java to the game.
package org.love2d.android;

public interface Callback {
	/** Queues the call; it runs on Lua's own thread, in order, when Lua flushes native callbacks. */
	void invokeWith(Object... args);
}
