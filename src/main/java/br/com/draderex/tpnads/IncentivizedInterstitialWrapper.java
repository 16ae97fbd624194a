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
	private final TPNIncentivizedInterstitialNetwork network;
	private final CallbackFunction loadedCallback = new CallbackFunction("registerIncentivizedInterstitialLoadedCallback");
	private final CallbackFunction availabilityChangedCallback = new CallbackFunction("registerIncentivizedInterstitialAvailabilityChanged");
	private final CallbackFunction clickedCallback = new CallbackFunction("registerIncentivizedInterstitialClickedCallback");
	private final CallbackFunction failedCallback = new CallbackFunction("registerIncentivizedInterstitialFailedCallback");
	private final CallbackFunction invalidatedCallback = new CallbackFunction("registerIncentivizedInterstitialInvalidatedCallback");
	private final CallbackFunction closedCallback = new CallbackFunction("registerIncentivizedInterstitialClosedCallback");

	public IncentivizedInterstitialWrapper(TPNIncentivizedInterstitialNetwork impl) {
		network = impl;
	}

	@Override
	public void addFunctions(ArrayList<NamedJavaFunction> functions) {
		functions.add(new NamedJavaFunction() {
			@Override
			public String getName() {
				return "cacheIncentivizedInterstitial";
			}

			@Override
			public int invoke(LuaState L) {
				network.cacheIncentivizedInterstitial();
				return 0;
			}
		});
		functions.add(new NamedJavaFunction() {
			@Override
			public String getName() {
				return "hasIncentivizedInterstitialReady";
			}

			@Override
			public int invoke(LuaState L) {
				L.pushBoolean(network.hasIncentivizedInterstitialReady());
				return 1;
			}
		});
		functions.add(new NamedJavaFunction() {
			@Override
			public String getName() {
				return "showIncentivizedInterstitial";
			}

			@Override
			public int invoke(LuaState L) {
				network.showIncentivizedInterstitial();
				return 0;
			}
		});
		functions.add(loadedCallback);
		functions.add(availabilityChangedCallback);
		functions.add(clickedCallback);
		functions.add(failedCallback);
		functions.add(invalidatedCallback);
		functions.add(closedCallback);
	}

	@Override
	public void discardReferences() {
		loadedCallback.discard();
		availabilityChangedCallback.discard();
		clickedCallback.discard();
		failedCallback.discard();
		invalidatedCallback.discard();
		closedCallback.discard();
	}

	public void notifyLoaded(boolean success) {
		loadedCallback.callFunctionWith(success);
	}

	public void notifyAvailabilityChanged(boolean available) {
		availabilityChangedCallback.callFunctionWith(available);
	}

	/** Stores the same impressionClicked flag as the other wrappers, before the Lua callback runs. */
	public void notifyClicked() {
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
}
