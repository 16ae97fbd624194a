/*
 * Exposes a rewarded interstitial to Lua. Three functions call the network directly, and six
 * registration functions let Lua set the handlers that the notify methods call back. The network
 * reports events through the notify methods; each one forwards to one callback, and notifyClosed
 * passes whether the reward was earned.
 */
package br.com.draderex.tpnads;

import android.content.SharedPreferences;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnpersistence.LuaLoader;

/**
 * Lua bridge for a network's single rewarded interstitial: no location, and the close carries
 * whether the reward was earned.
 */
public final class IncentivizedInterstitialWrapper implements WrapperBase {

	private class cacheIncentivizedInterstitialFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "cacheIncentivizedInterstitial";
		}

		@Override
		public int invoke(LuaState luaState) {
			network.cacheIncentivizedInterstitial();
			return 0;
		}
	}

	private class hasIncentivizedInterstitialReadyFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "hasIncentivizedInterstitialReady";
		}

		@Override
		public int invoke(LuaState luaState) {
			// The only function here that returns a value to Lua: the network's readiness, as a
			// boolean.
			luaState.pushBoolean(network.hasIncentivizedInterstitialReady());
			return 1;
		}
	}

	private class showIncentivizedInterstitialFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "showIncentivizedInterstitial";
		}

		@Override
		public int invoke(LuaState luaState) {
			network.showIncentivizedInterstitial();
			return 0;
		}
	}

	/**
	 * Clears all six registered handlers, so events that arrive later reach no Lua function.
	 */
	@Override
	public void discardReferences() {
		loadedCallback.discard();
		availabilityChangedCallback.discard();
		clickedCallback.discard();
		failedCallback.discard();
		invalidatedCallback.discard();
		closedCallback.discard();
	}

	@Override
	public void addFunctions(ArrayList<NamedJavaFunction> functions) {
		// Each registration callback sits in the module under its own name; Lua calls it with a
		// function to set that handler.
		functions.add(new cacheIncentivizedInterstitialFunction());
		functions.add(new hasIncentivizedInterstitialReadyFunction());
		functions.add(new showIncentivizedInterstitialFunction());
		functions.add(loadedCallback);
		functions.add(availabilityChangedCallback);
		functions.add(clickedCallback);
		functions.add(failedCallback);
		functions.add(invalidatedCallback);
		functions.add(closedCallback);
	}

	public IncentivizedInterstitialWrapper(TPNIncentivizedInterstitialNetwork impl) {
		network = impl;
	}

	/**
	 * The callback drops any event that has no handler registered, including events that arrive
	 * after discardReferences.
	 */
	public void notifyLoaded(boolean success) {
		loadedCallback.callFunctionWith(success);
	}

	public void notifyAvailabilityChanged(boolean available) {
		availabilityChangedCallback.callFunctionWith(available);
	}

	/** Stores the same impressionClicked flag as the other wrappers, before the Lua callback runs. */
	public void notifyClicked() {
		// apply writes the flag in the background, so the Lua callback does not wait for the disk.
		SharedPreferences.Editor editor = LuaLoader.getPreferences().edit();
		editor.putBoolean("impressionClicked", true);
		editor.apply();
		clickedCallback.callFunctionWith();
	}

	public void notifyFailed() {
		failedCallback.callFunctionWith();
	}

	public void notifyInvalidated() {
		invalidatedCallback.callFunctionWith();
	}

	public void notifyClosed(boolean earnedReward) {
		closedCallback.callFunctionWith(earnedReward);
	}

	/**
	 * Field initializers run before the constructor body, so these exist by the time addFunctions
	 * or a notify method can be called, whatever their position in the text.
	 */
	private CallbackFunction loadedCallback = new CallbackFunction("registerIncentivizedInterstitialLoadedCallback");
	private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerIncentivizedInterstitialAvailabilityChanged");
	private CallbackFunction clickedCallback = new CallbackFunction("registerIncentivizedInterstitialClickedCallback");
	private CallbackFunction failedCallback = new CallbackFunction("registerIncentivizedInterstitialFailedCallback");
	private CallbackFunction invalidatedCallback = new CallbackFunction("registerIncentivizedInterstitialInvalidatedCallback");
	private CallbackFunction closedCallback = new CallbackFunction("registerIncentivizedInterstitialClosedCallback");
	/**
	 * Set once in the constructor; every function above calls straight through to it.
	 */
	private TPNIncentivizedInterstitialNetwork network;
}
