/*
 * Hosts the LÖVE game and passes its lifecycle events, permission results and activity results on
 * to TPNEnvironment so native plugins can react to them. onCreate starts crash reporting and
 * Firebase and applies the configured orientation. It then registers this activity and the Lua
 * runtime dispatcher with TPNEnvironment before the base class creates the game. After that it
 * lays a splash image over the layout and dispatches an applicationStart system event. The Lua
 * state also gets a global _flushNativeCallbacks function from the same dispatcher, and a
 * screen-off receiver pauses the game.
 */
package br.com.draderex.love;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.draderex.notifications.DataNotification;
import br.com.draderex.tpnlibrary.RuntimeEvent;
import br.com.draderex.tpnlibrary.TPFirebase;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.crashlytics.android.Crashlytics;
import com.naef.jnlua.LuaState;

import io.fabric.sdk.android.Fabric;

import org.love2d.android.GameActivity;

public class LoveActivity extends GameActivity
{
    /**
     * Created in onCreate and unregistered in onDestroy; unregistering needs this same instance,
     * so the field must not be replaced while the activity is alive.
     */
    private BroadcastReceiver receiver;
    /**
     * One dispatcher is shared by TPNEnvironment, as its runtime task dispatcher, and the Lua
     * state, as _flushNativeCallbacks, so both sides work with the same object.
     */
    private LuaTPNRuntimeDispatcher luaRuntimeDispatcher = new LuaTPNRuntimeDispatcher();

    /**
     * Covers the whole layout with a center-cropped splash image; it is called only after
     * super.onCreate, so the base class has built its layout before the image is added.
     */
    private void createSplash() {
        customSplash = new ImageView(this);
        customSplash.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        customSplash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        customSplash.setImageResource(R.drawable.splash_screen);
    
        mLayout.addView(customSplash);
    }

    /**
     * Builds a RuntimeEvent of kind system whose type field names the event, such as
     * applicationStart or applicationOpen.
     */
    private RuntimeEvent createSystemEvent(String systemEventType) {
        RuntimeEvent runtimeEvent = new RuntimeEvent("system");
        runtimeEvent.put("type", systemEventType);
        return runtimeEvent;
    }

    /**
     * Reads the orientation from the screen_orientation resource and requests it only when it
     * differs from the current request.
     */
    private void forceOrientation() {
        int screenOrientation = getResources().getInteger(R.integer.screen_orientation);
        if (getRequestedOrientation() != screenOrientation) {
            setRequestedOrientation(screenOrientation);
        }
        // User landscape only exists from API 18 on, so older versions fall back to plain landscape.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void initializeFabric() {
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics())
                .build());
    }

    private void registerScreenLockListener() {
        // The filter registered below carries only ACTION_SCREEN_OFF, so every delivered broadcast
        // passes this check and pauses the game through handlePause.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    handlePause();
                }
            }

        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    @Override
    public LuaState createLuaState() {
        LuaState luaState = super.createLuaState();

        // The dispatcher's flush function becomes the Lua global _flushNativeCallbacks after the
        // base class has built the state.
        luaState.pushJavaFunction(luaRuntimeDispatcher.getLuaFlushNativeCallbacks());
        luaState.setGlobal("_flushNativeCallbacks");

        return luaState;
    }

    @Override
    public void enterImmersiveMode() {
        super.enterImmersiveMode();

        // The sticky immersive flag needs API 19, so earlier versions keep only the base class
        // behavior.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        // Lays out as if the status and navigation bars were hidden and hides them, letting them
        // reappear only briefly when the user swipes.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A data URI is reported to Lua as an applicationOpen event carrying the url; the
        // notification check below runs either way.
        Uri intentUri = intent.getData();
        if (intentUri != null) {
            String uri = intentUri.toString();
            RuntimeEvent runtimeEvent = createSystemEvent("applicationOpen");
            runtimeEvent.put("url", uri);
            TPNEnvironment.dispatchRuntimeEvent(runtimeEvent);
        }

        // An intent without a notification payload is only logged and triggers no launch
        // notification event.
        DataNotification dataNotification = DataNotification.fromIntent(intent);
        if (dataNotification != null) {
            TPNEnvironment.dispatchLaunchNotificationEvent(dataNotification);
        } else {
            Log.i("TPLove", "App was opened via an intent, but didn't have a DataNotification.");
        }
    }

    @Override
    protected void logException(UnsatisfiedLinkError e) {
        // Native library load failures from the base class are reported to Crashlytics.
        Crashlytics.logException(e);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TPNEnvironment.notifyActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        // Crash reporting starts first so failures in the later setup are captured. The current
        // activity and the dispatcher are handed to TPNEnvironment before super.onCreate starts
        // the game.
        initializeFabric();
        TPFirebase.initialize(this);
        forceOrientation();
        TPNEnvironment.setCurrentActivity(this);
        TPNEnvironment.setRuntimeTaskDispatcher(luaRuntimeDispatcher);
        super.onCreate(bundle);
        createSplash();
        // Plugins hear about creation only after the game layout and splash exist; Lua then
        // receives applicationStart.
        TPNEnvironment.notifyOnCreate();
        TPNEnvironment.dispatchRuntimeEvent(createSystemEvent("applicationStart"));
        registerScreenLockListener();
    }

	@Override
	protected void onDestroy() {
        super.onDestroy();
		// Clears the activity reference so TPNEnvironment keeps no destroyed activity, then
		// removes the screen-off receiver registered in onCreate.
		TPNEnvironment.notifyOnDestroy();
        TPNEnvironment.setCurrentActivity(null);
        unregisterReceiver(receiver);
	}

    @Override
    protected void onPause() {
        super.onPause();
        TPNEnvironment.notifyOnPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TPNEnvironment.notifyPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
	public void onResume() {
        super.onResume();
		TPNEnvironment.notifyOnResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        TPNEnvironment.notifyOnStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TPNEnvironment.notifyOnStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again each time the window regains focus, for example after a
        // dialog closes or the user returns to the app.
        if (hasFocus) {
            enterImmersiveMode();
        }
    }

}
