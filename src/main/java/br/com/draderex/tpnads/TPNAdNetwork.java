package br.com.draderex.tpnads;

import android.content.Intent;
import android.os.Bundle;

import br.com.draderex.tpnlibrary.CallbackFunction;
import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

/**
 * The module loader of an ad network plugin: `require "plugin.x"` gets the functions of the
 * network's wrappers, `init(table)` and the video start/end callback registrations. Once init has
 * run, the network hears the activity's lifecycle.
 */
public abstract class TPNAdNetwork implements JavaFunction, TPNActivityListener {
	/**
	 * Filled by addWrappers when the module loads. onDestroy discards every wrapper's callbacks
	 * through it.
	 */
	protected final ArrayList<WrapperBase> wrappers = new ArrayList<>();
	private final CallbackFunction videoStartedCallback = new CallbackFunction("registerVideoStartedCallback");
	private final CallbackFunction videoEndedCallback = new CallbackFunction("registerVideoEndedCallback");

	/** Adds the network's wrappers to wrappers. */
	protected abstract void addWrappers();

	/** Starts the network with the table Lua passed to init. */
	protected abstract void init(Bundle params);

	@Override
	public int invoke(LuaState L) {
		addWrappers();
		ArrayList<NamedJavaFunction> functions = new ArrayList<>();
		for (WrapperBase wrapper : wrappers) {
			wrapper.addFunctions(functions);
		}
		functions.add(new NamedJavaFunction() {
			@Override
			public String getName() {
				return "init";
			}

			@Override
			public int invoke(LuaState L) {
				// Argument 1 is the table given to init, read as a Bundle.
				init(L.checkBundle(1));
				// Registered only after init, since several networks' lifecycle methods use what
				// init sets up.
				TPNEnvironment.registerActivityListeners(TPNAdNetwork.this);
				return 0;
			}
		});
		// Every name goes into the same table, so wrappers must not reuse init or these two
		// registration names.
		functions.add(videoStartedCallback);
		functions.add(videoEndedCallback);
		L.register(L.checkString(1), functions.toArray(new NamedJavaFunction[0]));
		return 1;
	}

	/**
	 * Calls the Lua handler, if registered, with no arguments.
	 */
	protected void notifyVideoStarted() {
		videoStartedCallback.callFunctionWith();
	}

	protected void notifyVideoEnded() {
		videoEndedCallback.callFunctionWith();
	}

	/** A hook for networks that handle the back key; nothing in this code calls it yet. */
	protected void backKeyPressed() {
	}

	/**
	 * Lifecycle hooks do nothing by default; networks override the ones they need.
	 */
	@Override
	public void onCreate() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	/** Lets go of every Lua callback that the wrappers and this loader hold. */
	@Override
	public void onDestroy() {
		// After this, late ad events find no handler and their notify calls do nothing.
		for (WrapperBase wrapper : wrappers) {
			wrapper.discardReferences();
		}
		videoStartedCallback.discard();
		videoEndedCallback.discard();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
