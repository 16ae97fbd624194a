/*
 * Exposes Firebase Analytics to Lua as a module of five functions, which the loader registers
 * under the name passed as the first Lua argument. init must run first: it stores the
 * FirebaseAnalytics instance in the shared analytics field, and logEvent, setUserProperty and
 * setUserId all read that field. getInstanceId does not touch the field, so it works before init.
 * Each function reads its arguments by stack position, and the number it returns is the count of
 * values it pushed back to Lua.
 */
package plugin.firebase_analytics;

import android.os.Bundle;
import android.support.annotation.Keep;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import org.love2d.android.GameActivity;

public class LuaLoader implements JavaFunction {

    /**
     * Stays null until the Lua init function runs, so logEvent, setUserProperty and setUserId must
     * only be called after init.
     */
    private FirebaseAnalytics analytics;

    public LuaLoader() {
    }

    @Override
    @Keep
    public int invoke(LuaState L) {
        // Argument 1 is the module name given to the loader, and it becomes the name of the
        // registered table. The return of 1 hands that module table back to Lua.
        L.register(L.toString(1), new NamedJavaFunction[]{new initFunction(), new logEventFunction(), new setUserPropertyFunction(), new setUserIdFunction(), new getInstanceIdFunction()});
        return 1;
    }

    private class getInstanceIdFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getInstanceId";
        }

        @Override
        public int invoke(LuaState L) {
            FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
            // Both the missing-instance case and the missing-id case push nil, so Lua always gets
            // exactly one result: a string id or nil.
            if (instanceId != null) {
                String id = instanceId.getId();
                if (id != null) {
                    L.pushString(id);
                } else {
                    L.pushNil();
                }
            } else {
                L.pushNil();
            }

            return 1;
        }
    }

    private class setUserIdFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "setUserId";
        }

        @Override
        public int invoke(LuaState L) {
            String userId = L.checkString(1);
            analytics.setUserId(userId);
            return 0;
        }
    }

    private class setUserPropertyFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "setUserProperty";
        }

        @Override
        public int invoke(LuaState L) {
            String name = L.checkString(1);
            // An explicit nil second argument becomes a null value, which Firebase Analytics
            // treats as removing the user property instead of setting it.
            String value = L.isNil(2) ? null : L.checkString(2);
            analytics.setUserProperty(name, value);
            return 0;
        }
    }

    private class logEventFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "logEvent";
        }

        @Override
        public int invoke(LuaState L) {
            String event = L.checkString(1);
            // The event parameters come from argument 2 through checkBundle. The call returns 0
            // because nothing is pushed back to Lua.
            Bundle extras = L.checkBundle(2);
            analytics.logEvent(event, extras);
            return 0;
        }
    }

    private class initFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            // The current game activity serves as the Android context for getInstance. The
            // function always pushes true, because failures inside getInstance are not caught
            // here.
            GameActivity activity = TPNEnvironment.getActivity();
            analytics = FirebaseAnalytics.getInstance(activity);
            L.pushBoolean(true);
            return 1;
        }
    }
}
