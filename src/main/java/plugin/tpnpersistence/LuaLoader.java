/*
 * Gives Lua scripts a small key-value store kept in the current activity's private
 * SharedPreferences. invoke registers storeKey and retrieveKey as a library under the name passed
 * as the first Lua argument. storeKey writes a boolean, number or string under a string key.
 * retrieveKey pushes the stored value, or nil if the key is absent, and then removes the key, so
 * each stored value can be read only once.
 */
package plugin.tpnpersistence;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction {

    private class storeKeyFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "storeKey";
        }

        @Override
        public int invoke(LuaState L) {
            SharedPreferences.Editor editor = getPreferences().edit();

            // Push the key in the preferences.
            LuaType valueLuaType = L.type(2);
            // The Lua type of the second argument picks the typed put, and the key must be a
            // string. For any other type, such as nil or a table, the error is only logged and
            // nothing is written.
            switch(valueLuaType) {
                case BOOLEAN:
                    editor.putBoolean(L.checkString(1), L.checkBoolean(2));
                    break;
                case NUMBER:
                    // Lua numbers are narrowed to float, so 16777217 is stored and read back as
                    // 16777216.
                    editor.putFloat(L.checkString(1), (float)L.checkNumber(2));
                    break;
                case STRING:
                    editor.putString(L.checkString(1), L.checkString(2));
                    break;
                default:
                    Log.e("LuaLoader", "storeKeyFunction.invoke: Invalid key type",
                            new RuntimeException("Invalid key type in LuaLoader.storeKeyFunction"));
                    break;
            }

            // Apply the changes.
            editor.apply();

            // storeKey returns no values to Lua.
            return 0;
        }
    }

    private class retrieveKeyFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "retrieveKey";
        }

        @Override
        public int invoke(LuaState L) {
            String key = L.checkString(1);
            SharedPreferences prefs = getPreferences();

            if (prefs.contains(key)) {
                // The runtime class of the stored entry picks the push. The Integer and Long
                // branches cover entries that storeKey did not write, since it stores numbers only
                // as Float.
                Object entry = prefs.getAll().get(key);

                if (entry instanceof Boolean) {
                    L.pushBoolean((Boolean) entry);
                } else if (entry instanceof Float) {
                    L.pushNumber((Float) entry);
                } else if (entry instanceof Integer) {
                    L.pushNumber((Integer) entry);
                } else if (entry instanceof Long) {
                    L.pushNumber((Long) entry);
                } else if (entry instanceof String) {
                    L.pushString((String) entry);
                }

                // The key is consumed once it has been read.
                prefs.edit().remove(key).apply();
            } else {
                L.pushNil();
            }

            // One value is always reported: the entry or nil.
            return 1;
        }
    }

    public static SharedPreferences getPreferences() {
        // Each call fetches the preferences of whichever activity TPNEnvironment holds at that
        // moment.
        return TPNEnvironment.getActivity().getPreferences(Activity.MODE_PRIVATE);
    }

    @Override
    public int invoke(LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new storeKeyFunction(),
                new retrieveKeyFunction()
        };

        String libName = L.checkString(1);
        // register builds a table of both functions under libName and leaves it on the stack, and
        // the return of 1 hands that table back to Lua.
        L.register(libName, luaFunctions);

        return 1;
    }
}
