/*
 * Bridges rewarded ad placements between Lua and a TPNIncentivizedNetwork. Lua calls
 * cacheIncentivized and showIncentivized with a required location string. Native code reports
 * availability, clicks, closes and failures back through three callback functions that Lua sees
 * under their register names.
 */
package br.com.draderex.tpnads;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnpersistence.LuaLoader;

public final class IncentivizedWrapper implements WrapperBase {

	private class cacheIncentivizedFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "cacheIncentivized";
		}

		@Override
		public int invoke(LuaState state) {
			// A missing or non-string location raises a Lua error before the network is called.
			network.cacheIncentivized(state.checkString(1));
			return 0;
		}
	}

	private class showIncentivizedFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "showIncentivized";
		}

		@Override
		public int invoke(LuaState state) {
			String location = state.checkString(1);
			network.showIncentivized(location);
			return 0;
		}
	}

	@Override
	public void discardReferences() {
		closedCallback.discard();
		clickedCallback.discard();
		availabilityChangedCallback.discard();
	}

	@Override
	public void addFunctions(ArrayList<NamedJavaFunction> functions) {
		functions.add(new cacheIncentivizedFunction());
		functions.add(new showIncentivizedFunction());
		functions.add(closedCallback);
		functions.add(clickedCallback);
		functions.add(availabilityChangedCallback);
	}

	public IncentivizedWrapper(TPNIncentivizedNetwork impl) {
		network = impl;
	}

	public void notifyAvailabilityChanged(@NonNull String location, boolean available) {
		availabilityChangedCallback.callFunctionWith(location, available);
	}

	public void notifyClicked(@NonNull String location) {
		// Records the click in the persistence plugin's shared preferences before telling Lua.
		// apply updates the in-memory values at once and writes to disk in the background.
		SharedPreferences.Editor editor = LuaLoader.getPreferences().edit();
		editor.putBoolean("impressionClicked", true);
		editor.apply();
		clickedCallback.callFunctionWith(location);
	}

	public void notifyClosed(@NonNull String location, boolean earnedReward) {
		// Closes and failures share one callback, with arguments location, reward flag and a third
		// flag that is true here. A failure sends location, false, false, so Lua can tell the two
		// apart.
		closedCallback.callFunctionWith(location, earnedReward, true);
	}

	public void notifyFailed(@NonNull String location) {
		closedCallback.callFunctionWith(location, false, false);
	}

	private CallbackFunction closedCallback = new CallbackFunction("registerIncentivizedClosed");
	private CallbackFunction clickedCallback = new CallbackFunction("registerIncentivizedClicked");
	private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerIncentivizedAvailabilityChanged");
	private TPNIncentivizedNetwork network;
}
