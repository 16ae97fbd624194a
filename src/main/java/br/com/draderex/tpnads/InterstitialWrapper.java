/*
 * Bridges interstitial ads between Lua and a TPNInterstitialNetwork. Lua can cache, check and show
 * an interstitial, with the location optional. Native code reports availability, clicks, closes
 * and loads through callback functions exposed to Lua under their register names. Deprecated
 * notify methods map the older calls onto notifyClosed, notifyAvailabilityChanged and
 * notifyLoaded.
 */
package br.com.draderex.tpnads;

import android.content.SharedPreferences;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnpersistence.LuaLoader;

public final class InterstitialWrapper implements WrapperBase {

	private class cacheInterstitialFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "cacheInterstitial";
		}

		@Override
		public int invoke(LuaState luaState) {
			String location;
			// The location is optional: with no first argument the network receives null, while a
			// non-string argument still raises a Lua error.
			if (!luaState.isNone(1)) {
				location = luaState.checkString(1);
			} else {
				location = null;
			}
			network.cacheInterstitial(location);
			return 0;
		}
	}

	private class hasInterstitialReadyFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "hasInterstitialReady";
		}

		@Override
		public int invoke(LuaState luaState) {
			String location;
			if (!luaState.isNone(1)) {
				location = luaState.checkString(1);
			} else {
				location = null;
			}
			// Returns one boolean to Lua telling whether the network has an interstitial ready for
			// the location, or for null when none was given.
			luaState.pushBoolean(network.hasInterstitialReady(location));
			return 1;
		}
	}

	private class showInterstitialFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "showInterstitial";
		}

		@Override
		public int invoke(LuaState luaState) {
			String location;
			if (!luaState.isNone(1)) {
				location = luaState.checkString(1);
			} else {
				location = null;
			}
			network.showInterstitial(location);
			return 0;
		}
	}
	
	@Override
	public void discardReferences() {
		loadedCallback.discard();
		closedCallback.discard();
		clickedCallback.discard();
		invalidatedCallback.discard();
		availabilityChangedCallback.discard();
	}

	@Override
	public void addFunctions(ArrayList<NamedJavaFunction> functions) {
		functions.add(new showInterstitialFunction());
		functions.add(new cacheInterstitialFunction());
		functions.add(new hasInterstitialReadyFunction());
		functions.add(loadedCallback);
		functions.add(closedCallback);
		functions.add(clickedCallback);
		functions.add(invalidatedCallback);
		functions.add(availabilityChangedCallback);
	}

	public InterstitialWrapper(TPNInterstitialNetwork impl) {
		network = impl;
	}

	public void notifyAvailabilityChanged(String location, boolean available) {
		availabilityChangedCallback.callFunctionWith(location, available);
	}

	public void notifyClicked() {
		// Sets the shared impressionClicked flag, as the incentivized wrapper does, before calling
		// the Lua click callback with no arguments.
		SharedPreferences.Editor editor = LuaLoader.getPreferences().edit();
		editor.putBoolean("impressionClicked", true);
		editor.apply();
		clickedCallback.callFunctionWith();
	}

	public void notifyClosed(String location) {
		// Lua receives only the location, which is null when a deprecated caller gives none.
		closedCallback.callFunctionWith(location);
	}

	/** @deprecated Use notifyClosed() */
	@Deprecated
	public void notifyInterstitialClosed() {
		// The legacy close has no location, so the callback gets null.
		notifyClosed(null);
	}

	/** @deprecated Use notifyAvailabilityChanged() */
	@Deprecated
	public void notifyInterstitialInvalidated() {
		notifyInterstitialInvalidated(null);
	}

	/** @deprecated Use notifyAvailabilityChanged() */
	@Deprecated
	public void notifyInterstitialInvalidated(String location) {
		// Invalidation is reported as availability turning false for the location.
		notifyAvailabilityChanged(location, false);
	}

	/** @deprecated Use notifyLoaded() */
	@Deprecated
	public void notifyInterstitialLoaded(boolean success) {
		// The legacy load result has no message, so Lua gets the success flag and null.
		notifyLoaded(null, success);
	}

	/** @deprecated Use notifyLoaded() */
	@Deprecated
	public void notifyInterstitialLoaded(boolean success, String errorMessage) {
		notifyLoaded(!success ? null : errorMessage, success);
	}

	/** @deprecated Use notifyAvailabilityChanged() */
	@Deprecated
	public void notifyLoaded(String errorMessage, boolean success) {
		// The argument order is swapped for Lua, which receives success first and then the
		// message.
		loadedCallback.callFunctionWith(success, errorMessage);
	}

	/**
	 * Each callback is exposed to Lua by addFunctions and released by discardReferences.
	 */
	private CallbackFunction loadedCallback = new CallbackFunction("registerInterstitialLoadedCallback");
	private CallbackFunction closedCallback = new CallbackFunction("registerInterstitialClosedCallback");
	private CallbackFunction invalidatedCallback = new CallbackFunction("registerInterstitialInvalidatedCallback");
	private CallbackFunction clickedCallback = new CallbackFunction("registerInterstitialClickedCallback");
	private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerInterstitialAvailabilityChanged");
	private TPNInterstitialNetwork network;
}
