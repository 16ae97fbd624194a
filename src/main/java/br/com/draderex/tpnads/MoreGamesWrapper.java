/*
 * Exposes a network's more games page to Lua. Two functions call the network, and two registration
 * functions let Lua set the handlers that notifyMoreGamesClosed and notifyMoreGamesFailed call
 * with no arguments.
 */
package br.com.draderex.tpnads;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

/**
 * Lua bridge for a network's "more games" page.
 */
public final class MoreGamesWrapper implements WrapperBase {

	private class enableMoreGamesCacheFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "enableMoreGamesCache";
		}

		@Override
		public int invoke(LuaState luaState) {
			network.enableMoreGamesCache();
			return 0;
		}
	}

	private class showMoreGamesFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "showMoreGames";
		}

		@Override
		public int invoke(LuaState luaState) {
			network.showMoreGames();
			return 0;
		}
	}

	/**
	 * Clears both handlers, so a close or failure reported afterwards reaches no Lua function.
	 */
	@Override
	public void discardReferences() {
		closedCallback.discard();
		failedCallback.discard();
	}

	@Override
	public void addFunctions(ArrayList<NamedJavaFunction> functions) {
		functions.add(new enableMoreGamesCacheFunction());
		functions.add(new showMoreGamesFunction());
		functions.add(closedCallback);
		functions.add(failedCallback);
	}

	public MoreGamesWrapper(TPNMoreGamesNetwork impl) {
		network = impl;
	}

	public void notifyMoreGamesClosed() {
		closedCallback.callFunctionWith();
	}

	public void notifyMoreGamesFailed() {
		failedCallback.callFunctionWith();
	}

	/**
	 * Created with the object, before the constructor body runs, so addFunctions can add them
	 * straight away.
	 */
	private CallbackFunction closedCallback = new CallbackFunction("registerMoreGamesClosedCallback");
	private CallbackFunction failedCallback = new CallbackFunction("registerMoreGamesFailedCallback");
	private TPNMoreGamesNetwork network;
}
