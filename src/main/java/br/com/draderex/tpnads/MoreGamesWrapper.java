package br.com.draderex.tpnads;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

/** Lua bridge for a network's "more games" page. */
public final class MoreGamesWrapper implements WrapperBase {
	private final TPNMoreGamesNetwork network;
	private final CallbackFunction closedCallback = new CallbackFunction("registerMoreGamesClosedCallback");
	private final CallbackFunction failedCallback = new CallbackFunction("registerMoreGamesFailedCallback");

	public MoreGamesWrapper(TPNMoreGamesNetwork impl) {
		network = impl;
	}

	@Override
	public void addFunctions(ArrayList<NamedJavaFunction> functions) {
		functions.add(new NamedJavaFunction() {
			@Override
			public String getName() {
				return "enableMoreGamesCache";
			}

			@Override
			public int invoke(LuaState L) {
				network.enableMoreGamesCache();
				return 0;
			}
		});
		functions.add(new NamedJavaFunction() {
			@Override
			public String getName() {
				return "showMoreGames";
			}

			@Override
			public int invoke(LuaState L) {
				network.showMoreGames();
				return 0;
			}
		});
		functions.add(closedCallback);
		functions.add(failedCallback);
	}

	@Override
	public void discardReferences() {
		closedCallback.discard();
		failedCallback.discard();
	}

	public void notifyMoreGamesClosed() {
		closedCallback.callFunctionWith();
	}

	public void notifyMoreGamesFailed() {
		failedCallback.callFunctionWith();
	}
}
