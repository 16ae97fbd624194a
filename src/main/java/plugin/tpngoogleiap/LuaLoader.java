package plugin.tpngoogleiap;

import br.com.draderex.tpnlibrary.DraderexIAPLuaWrapper;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.love2d.android.LuaCallback;

/**
 * Lua listener and Java interface
 */
public class LuaLoader implements JavaFunction {

	private GoogleIAP iap;
	private DraderexIAPLuaWrapper wrapper;

	public LuaLoader() {
		iap = new GoogleIAP();
		wrapper = new DraderexIAPLuaWrapper(iap);
	}

	/**
	 * Lua argument 1 is the event callback and argument 2 is the store key. checkString raises a
	 * Lua error if argument 2 is not a string. No values are returned to Lua.
	 */
	private int init(LuaState L) {
		iap.init(LuaCallback.fromLua(L, 1), // Callback
				L.checkString(2));    // Public Key
		return 0;
	}

	/**
	 * Called when this library is included using require.
	 */
	@Override
	public int invoke(LuaState L) {
		// The module table holds the wrapper's functions plus this init.
		return L.pushModuleTable(wrapper.createModuleFunctions(
			new JavaFunction() {
				@Override
				public int invoke(LuaState luaState) {
					return init(luaState);
				}
			}
		));
	}
}
