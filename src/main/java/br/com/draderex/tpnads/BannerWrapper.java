/*
 * Exposes banner control to Lua as prepareBanner, showBanner and destroyShownBanner, which forward
 * to a TPNBannerNetwork. It also adds two callback functions, which native code fires through
 * notifyAvailabilityChanged and notifyClicked.
 */
package br.com.draderex.tpnads;

import android.support.annotation.NonNull;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

public final class BannerWrapper implements WrapperBase {

	private class prepareBannerFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "prepareBanner";
		}

		@Override
		public int invoke(LuaState state) {
			// checkString raises a Lua argument error unless argument 1 is a string, so the
			// network never receives a null location here.
			network.prepareBanner(state.checkString(1));
			return 0;
		}
	}

	private class showBannerFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "showBanner";
		}

		@Override
		public int invoke(LuaState state) {
			// Argument 2 is an integer view position passed straight on. BannerHelper, for
			// example, uses it as the index when adding the view.
			network.showBanner(state.checkString(1), state.checkInteger(2));
			return 0;
		}
	}

	public BannerWrapper(@NonNull TPNBannerNetwork impl) {
		network = impl;
	}

	@Override
	public void discardReferences() {
		availabilityChangedCallback.discard();
		clickedCallback.discard();
	}

	@Override
	public void addFunctions(ArrayList<NamedJavaFunction> functions) {
		functions.add(new prepareBannerFunction());
		functions.add(new showBannerFunction());
		functions.add(new destroyBannerFunction());
		// The callback objects are themselves named Lua functions, registered under their own
		// names next to the three operations.
		functions.add(availabilityChangedCallback);
		functions.add(clickedCallback);
	}

	public void notifyAvailabilityChanged(@NonNull String location, boolean available) {
		// Lua receives the location and the availability flag in that order.
		availabilityChangedCallback.callFunctionWith(location, available);
	}

	public void notifyClicked() {
		clickedCallback.callFunctionWith();
	}

	private class destroyBannerFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "destroyShownBanner";
		}

		@Override
		public int invoke(LuaState state) {
			network.destroyShownBanner();
			return 0;
		}
	}

	private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerBannerAvailabilityChanged");
	private CallbackFunction clickedCallback = new CallbackFunction("registerBannerClicked");
	@NonNull private TPNBannerNetwork network;
}
