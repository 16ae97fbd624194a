/*
 * Exposes startTrace and stopTrace to Lua, which start and stop Firebase Performance traces keyed
 * by the name passed as the first argument. startTrace creates and starts a trace and records it
 * in a static map shared by every loader instance. stopTrace looks up the trace by that same name,
 * so a name must be started before it is stopped.
 */
package plugin.firebase_performance_monitoring;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.util.HashMap;
import java.util.Map;

public class LuaLoader implements JavaFunction {
    private static Map<String, Trace> performanceTraces = new HashMap<String, Trace>();

    public static void setPerformanceCollectionEnabled(boolean enabled) {
        FirebasePerformance
            .getInstance()
            .setPerformanceCollectionEnabled(enabled);
    }

    public static void startNewTrace(String metricName) {
        Trace trace = FirebasePerformance.getInstance().newTrace(metricName);

        trace.start();
        // Starting an already used name replaces its map entry, so a later stopTrace stops only
        // the newest trace for that name.
        performanceTraces.put(metricName, trace);
    }

    /* Lua Interfaces */
    private static int startTrace(LuaState L) {
        String metricName = L.checkString(1);

        startNewTrace(metricName);
        return 0;
    }

    private static int stopTrace(LuaState L) {
        String metricName = L.checkString(1);

        // Entries stay in the map after stopping, so the map keeps the last trace started under
        // each name.
        performanceTraces.get(metricName).stop();
        return 0;
    }

    public int invoke(LuaState L) {
        JavaFunction startTrace = new JavaFunction() {
            public int invoke(LuaState L) {
                return startTrace(L);
            }
        };
        JavaFunction stopTrace = new JavaFunction() {
            public int invoke(LuaState L) {
                return stopTrace(L);
            }
        };

        ModuleFunction[] luaFunctions = new ModuleFunction[] {
            new ModuleFunction("startTrace", startTrace),
            new ModuleFunction("stopTrace", stopTrace)
        };

        return L.pushModuleTable(luaFunctions);
    }
}
