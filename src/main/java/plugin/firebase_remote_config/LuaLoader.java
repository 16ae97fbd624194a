package plugin.firebase_remote_config;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import org.love2d.android.LuaCallback;

/**
 * Every Lua function except setDeveloperMode uses remoteConfig, so init must be called first.
 */
public class LuaLoader implements JavaFunction {
    private FirebaseRemoteConfig remoteConfig;

    /**
     * After fetching parameters from cloud and calling this function,
     * updated parameter values will be available.
     */
    private int activateFetched(LuaState L) {
        // Pushes true only if fetched values existed and were applied.
        L.pushBoolean(remoteConfig.activateFetched());
        return 1;
    }

    /**
     * Should be called after init().
     *
     * Will try to fetch configured parameters from cloud.
     * Firebase will throttle remote calls for this function if too many
     * requests are performed through this function when in production,
     * So use it wisely.
     *
     * To activate fetched values, call activateFetched().
     */
    private int fetch(LuaState L) {
        // Keep only the callback argument on the stack.
        L.setTop(1);
        // The callback is taken from the single remaining stack slot.
        final LuaCallback fetchCallback = LuaCallback.fromLua(L, 1);

        /*
        Tell Firebase to call fetchCallback when we finish fetching parameters
        from the cloud.
        */
        remoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Call the Lua callback function with a <boolean> result.
                fetchCallback.invokeWith(task.isSuccessful());
            }
        });

        return 0;
    }

    private int getBoolean(LuaState L) {
        FirebaseRemoteConfigValue remoteConfigValue = getValueOrPushNil(L);
        if (remoteConfigValue != null) {
            L.pushBoolean(remoteConfigValue.asBoolean());
        }
        // Always one result: the value, or the nil pushed by getValueOrPushNil.
        return 1;
    }

    private int getNumber(LuaState L) {
        FirebaseRemoteConfigValue remoteConfigValue = getValueOrPushNil(L);
        if (remoteConfigValue != null) {
            L.pushNumber(remoteConfigValue.asDouble());
        }
        return 1;
    }

    private int getString(LuaState L) {
        FirebaseRemoteConfigValue remoteConfigValue = getValueOrPushNil(L);
        if (remoteConfigValue != null) {
            L.pushString(remoteConfigValue.asString());
        }
        return 1;
    }

    /**
     * Either pushes nil and returns null, or pushes nothing and returns the value for the caller
     * to push. Each getter relies on exactly one value being pushed.
     */
    private FirebaseRemoteConfigValue getValueOrPushNil(LuaState L) {
        String valueKey = L.checkString(1);
        FirebaseRemoteConfigValue remoteConfigValue = remoteConfig.getValue(valueKey);

        // When source == 0, the value was not available, so push nil.
        if (remoteConfigValue.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            L.pushNil();
            return null;
        }
        return remoteConfigValue;
    }

    private int init(LuaState L) {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        int lastFetchStatus = remoteConfig.getInfo().getLastFetchStatus();
        boolean hasFetched = lastFetchStatus == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS;
        // A throttled status still counts, because values from earlier fetches remain usable.
        hasFetched |= lastFetchStatus == FirebaseRemoteConfig.LAST_FETCH_STATUS_THROTTLED;

        // Flag value tells if default or last known values can be used.
        L.pushBoolean(hasFetched);
        return 1;
    }

    private int setDeveloperMode(LuaState L) {
        // Applies to the shared instance, so it also works before init.
        FirebaseRemoteConfig.getInstance().setConfigSettings(
            new FirebaseRemoteConfigSettings
                .Builder()
                .setDeveloperModeEnabled(true)
                .build()
        );
        return 0;
    }

    @Keep
    public int invoke(LuaState L) {
        JavaFunction init = new JavaFunction() {
            public int invoke(LuaState L) {
                return init(L);
            }
        };

        JavaFunction setDeveloperMode = new JavaFunction() {
            public int invoke(LuaState L) {
                return setDeveloperMode(L);
            }

        };

        JavaFunction fetch = new JavaFunction() {
            public int invoke(LuaState L) {
                return fetch(L);
            }
        };

        JavaFunction activateFetched = new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                return activateFetched(L);
            }
        };

        JavaFunction getBoolean = new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                return getBoolean(L);
            }
        };

        JavaFunction getNumber = new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                return getNumber(L);
            }
        };

        JavaFunction getString = new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                return getString(L);
            }
        };

        ModuleFunction[] luaFunctions = new ModuleFunction[] {
            new ModuleFunction("init", init),
            new ModuleFunction("setDeveloperMode", setDeveloperMode),
            new ModuleFunction("fetch", fetch),
            new ModuleFunction("activateFetched", activateFetched),
            new ModuleFunction("getBoolean", getBoolean),
            new ModuleFunction("getNumber", getNumber),
            new ModuleFunction("getString", getString),
        };

        return L.pushModuleTable(luaFunctions);
    }
}
