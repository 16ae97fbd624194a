/*
 * Builds the Lua functions of a store module. Each one reads and checks its Lua arguments, then
 * calls the matching DraderexIAP method, and none returns a value to Lua. The init function is
 * passed in and added unchanged under the name init.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.ModuleFunction;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Map;

import org.love2d.android.LuaCallback;

/** The Lua functions of a store module, each reading its arguments and handing on to the store. */
public class DraderexIAPLuaWrapper {
	private final DraderexIAP iap;

	public DraderexIAPLuaWrapper(DraderexIAP iap) {
		this.iap = iap;
	}

	/** init (the store's own), loadProducts({ids}, cb), purchase(id), purchaseSubscription(id),
	 * consumePurchase(id), restore() and finishTransaction(transaction). */
	public NamedJavaFunction[] createModuleFunctions(JavaFunction init) {
		return new NamedJavaFunction[] {
			new ModuleFunction("init", init),
			new ModuleFunction("loadProducts", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					// Checked before the array, so a missing or non-function callback raises a Lua
					// error before the store is asked for anything.
					L.checkType(2, LuaType.FUNCTION);
					iap.loadProducts(L.checkArray(1, String.class), LuaCallback.fromLua(L, 2));
					return 0;
				}
			}),
			new ModuleFunction("purchase", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					iap.purchase(L.checkString(1));
					return 0;
				}
			}),
			new ModuleFunction("purchaseSubscription", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					iap.purchaseSubscription(L.checkString(1));
					return 0;
				}
			}),
			new ModuleFunction("consumePurchase", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					iap.consumePurchase(L.checkString(1));
					return 0;
				}
			}),
			new ModuleFunction("restore", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					iap.restore();
					return 0;
				}
			}),
			new ModuleFunction("finishTransaction", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					// Argument 1 must be a Java object that implements Map; anything else raises a
					// Lua error before the store is called.
					iap.finishTransaction(L.checkJavaObject(1, Map.class));
					return 0;
				}
			}),
		};
	}
}
