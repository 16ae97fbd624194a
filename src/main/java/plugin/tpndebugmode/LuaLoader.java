/*
 * Exposes one Lua function, isEnabled, which reports the boolean system property
 * debug.draderex.debugmode, read through reflection on android.os.SystemProperties.
 */
package plugin.tpndebugmode;

import android.util.Log;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.lang.reflect.Method;

public class LuaLoader implements JavaFunction {

	private class isEnabledFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "isEnabled";
		}
		
		@Override
		public int invoke(LuaState state) {
			// Starts false, so a missing property or any reflection failure reports false and only
			// logs a warning.
			boolean debugmode = false;
			try {
				Class<?> props = Class.forName("android.os.SystemProperties");
				Method getMethod = props.getMethod("getBoolean", String.class, boolean.class);
				debugmode = (Boolean)getMethod.invoke(null, "debug.draderex.debugmode", false);
			} catch (Exception e) {
				Log.w("Corona", "Failed getting system property: " + e.toString());			
			}

			state.pushBoolean(debugmode);
			return 1;
		}
		
	}

	@Override
	public int invoke(LuaState state) {
		
		String libName = state.checkString(1);
		state.register(libName, new NamedJavaFunction[]{ new isEnabledFunction() });
		
		// Returns 1 so the library table that register leaves on the stack becomes the loader's
		// result.
		return 1;
	}

}
