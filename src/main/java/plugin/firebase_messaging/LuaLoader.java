/*
 * Exposes a Lua module with a single function, init, which checks that Google Play Services is
 * available on the device and, only if it is, starts RegistrationIntentService from the
 * application context. Whatever happens, init pushes nothing back to Lua.
 */
package plugin.firebase_messaging;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

public class LuaLoader implements JavaFunction {
	// check device for Play Services APK
	private boolean checkPlayServices() {
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
			TPNEnvironment
				.getActivity()
				.getApplicationContext()
		);
		// Any status other than SUCCESS counts as unavailable, so registration is skipped without
		// any report to Lua.
		if (resultCode != ConnectionResult.SUCCESS)
			return false;
		return true;
	}

	private int init(LuaState L) {
		startRegistrationIntentService();

		// Returns zero values to Lua, and does not wait for the service to run.
		return 0;
	}

	// start intent service that performs all registration operations
	private void startRegistrationIntentService() {
		if (checkPlayServices()) {
			Context context = TPNEnvironment
												.getActivity()
												.getApplicationContext();
			Intent intent = new Intent(
				context,
				RegistrationIntentService.class
			);

			context.startService(intent);
		}
	}

	@Keep
	public int invoke(LuaState L) {
		JavaFunction init = new JavaFunction() {
			public int invoke(LuaState L) {
				return init(L);
			}
		};

		ModuleFunction[] luaFunctions = new ModuleFunction[] {
			new ModuleFunction("init", init)
		};

		return L.pushModuleTable(luaFunctions);
	}
}
