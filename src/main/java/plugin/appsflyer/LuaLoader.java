/*
 * Exposes AppsFlyer attribution tracking to Lua as a module table with the functions init,
 * logPurchase and logEvent. invoke wraps each private method in a ModuleFunction, and each method
 * reads its arguments from the Lua stack and calls the shared AppsFlyerLib singleton. init
 * configures that singleton with the dev key, the debug flag and the conversionListener field,
 * then starts tracking on the application of TPNEnvironment's activity. The listener callbacks
 * only write conversion data and failures to the Android log.
 */
package plugin.appsflyer;

import android.util.Log;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.util.HashMap;
import java.util.Map;

import org.love2d.android.GameActivity;

public class LuaLoader implements JavaFunction {

    @SuppressWarnings("unused")
    private int init(LuaState L) {

        String devKey = L.checkString(1);
        // Lua argument 2 is never read; the debug flag comes from argument 3, so a Lua caller has
        // to pass at least three values.
        boolean debugLog = L.checkBoolean(3);

        final GameActivity activity = TPNEnvironment.getActivity();

        AppsFlyerLib.getInstance().setDebugLog(debugLog);
        // The listener passed here is the instance field, which is already set when the object is
        // constructed, so it is never null at this point.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, activity.getApplicationContext());
        // Tracking is started with the Application rather than the Activity, so it is tied to the
        // process-wide application object.
        AppsFlyerLib.getInstance().startTracking(activity.getApplication());

        return 0;
    }

    @SuppressWarnings("unused")
    private int logEvent(LuaState L) {

        // Get event name
        String eventName = L.checkString(1);

        // Get parameters table as a HashMap
        HashMap<String, Object> params = L.checkStringKeysMap(2, Object.class);

        // The table must have string keys, because checkStringKeysMap builds the map from it; each
        // value stays a boxed Object and goes to the SDK unchanged.
        AppsFlyerLib.getInstance().trackEvent(TPNEnvironment.getActivity().getApplicationContext(), eventName, params);

        return 0;
    }

    @SuppressWarnings("unused")
    private int logPurchase(LuaState L) {

        // Get products details
        String id = L.checkString(1);
        // The Lua number is a double, so String.valueOf gives 4.99 as "4.99" but 5 as "5.0".
        String price = String.valueOf(L.checkNumber(2));
        String currency = L.checkString(3);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", price);
        // The product id fills both the content type and the content id fields.
        eventValue.put("af_content_type", id);
        eventValue.put("af_content_id", id);
        eventValue.put("af_currency",  currency);

        Log.i("TPNAppsflyer", "Logging purchase hit");
        Log.i("TPNAppsflyer", "id: " + id);
        Log.i("TPNAppsflyer", "price: " + price);
        Log.i("TPNAppsflyer", "Currency: " + currency);

        // Unlike logEvent, this call passes the Activity itself as the context, not its
        // application context.
        AppsFlyerLib.getInstance().trackEvent(TPNEnvironment.getActivity(), "af_purchase", eventValue);
        return 0;
    }

    private AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener(){

        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            // Each attribute is logged as its own "key = value" line; an empty map logs nothing.
            for (String attrName : conversionData.keySet()) {
                Log.d("AppsFlyer_4.8.12", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
        }

        @Override
        public void onInstallConversionFailure(String errorMessage) {
            Log.d("AppsFlyer_4.8.12", "error getting conversion data: " + errorMessage);
        }

        // App-open attribution data is ignored.
        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            Log.d("AppsFlyer_4.8.12", "error onAttributionFailure : " + errorMessage);
        }
    };

    @Override
    @SuppressWarnings("unused")
    public int invoke(LuaState L) {

        // These names become the keys of the Lua module table, so renaming one changes the name
        // that Lua code must call.
        ModuleFunction[] functions = new ModuleFunction[]{

            new ModuleFunction("init", new JavaFunction() {
                @Override
                public int invoke(LuaState L) {
                    return init(L);
                }
            }),

            new ModuleFunction("logPurchase", new JavaFunction() {
                @Override
                public int invoke(LuaState L) {
                    return logPurchase(L);
                }
            }),

            new ModuleFunction("logEvent", new JavaFunction() {
                @Override
                public int invoke(LuaState L) {
                    return logEvent(L);
                }
            })
        };

        // The value returned here is the number of Lua results that invoke reports to the Lua
        // caller.
        return L.pushModuleTable(functions);
    }
}
