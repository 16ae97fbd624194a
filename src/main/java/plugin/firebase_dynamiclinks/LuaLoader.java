/*
 * Lua module that fetches the deep link an app was opened with through the Play services
 * invitation API. init stores a Lua callback and builds and connects a GoogleApiClient,
 * disconnecting any earlier one. fetchDeeplink asks for the invitation at once when the client is
 * connected. Otherwise it sets fetchOnConnect, and onConnected runs the request once. A successful
 * result passes the deep link to the stored callback and then clears it. Whatever the outcome, the
 * client that asked is then disconnected.
 */
package plugin.firebase_dynamiclinks;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.ModuleFunction;

import org.love2d.android.LuaCallback;

@SuppressWarnings({"unused", "WeakerAccess"})
public class LuaLoader implements JavaFunction {
	// This flag only affects logDebug; the direct Log.d calls always log.
	private boolean debugLogsOn = true;
	// Set by init and cleared after the first successful invitation result, so each init delivers
	// at most one deep link.
	private LuaCallback fetchCallback;
	// Set when a fetch is asked for before the client connects; onConnected then runs the fetch once.
	private boolean fetchOnConnect = false;
	private GoogleApiClient mGoogleApiClient;

	@Keep
	@Override
	public int invoke(LuaState L) {
		ModuleFunction[] luaFunctions = new ModuleFunction[] {
				new ModuleFunction("init", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return init(L);
					}
				}),
				new ModuleFunction("fetchDeeplink", new JavaFunction() {
					@Override
					public int invoke(LuaState L) {
						return fetchDeeplink(L);
					}
				})
		};

		return L.pushModuleTable(luaFunctions);
	}

	private void connectGoogleAPI(){
		// An earlier init's client is disconnected before it is replaced.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		// The client is bound to the activity returned by TPNEnvironment.
		mGoogleApiClient = new GoogleApiClient.Builder(TPNEnvironment.getActivity())
				.addApi(AppInvite.API)
				.build();

		mGoogleApiClient.registerConnectionCallbacks(
				new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(@Nullable Bundle bundle) {
						Log.d("DynamicLinks", "GoogleApiClient Connected");
						// The flag is cleared before fetching, so a later reconnection of the same
						// client does not fetch again.
						if(fetchOnConnect){
							fetchOnConnect = false;
							checkForInvitation();
						}
					}

					@Override
					public void onConnectionSuspended(int status) {
						Log.d("DynamicLinks", "GoogleApiClient connection suspended, status :" + status);
					}
				});

		mGoogleApiClient.registerConnectionFailedListener(
				new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
						Log.d("DynamicLinks", "GoogleApiClient connection failed, result :" + connectionResult.getErrorCode());
						Log.d("DynamicLinks", "GoogleApiClient connection failed, message :" + connectionResult.getErrorMessage());
					}
				});

		// Connecting is asynchronous. Its outcome arrives through the callbacks registered above,
		// which is why fetchDeeplink may have to defer.
		mGoogleApiClient.connect();
	}

	private void logDebug(String tag, String message) {
		if(!debugLogsOn){
			return;
		}
		Log.d(tag, message);
	}

	private void checkForInvitation(){
		logDebug("DynamicLinks", "Checking for invitation");
		// The result disconnects the client that asked, even if a later init has replaced it.
		final GoogleApiClient client = mGoogleApiClient;
		// Check if this app was launched from a deep link. Setting autoLaunchDeepLink to true
		// would automatically launch the deep link if one is found.
		AppInvite.AppInviteApi.getInvitation(client, TPNEnvironment.getActivity(), false)
				.setResultCallback(
						new ResultCallback<AppInviteInvitationResult>() {
							@Override
							public void onResult(@NonNull AppInviteInvitationResult result) {
								logDebug("DynamicLinks", "Invitation Callback status: " + result.getStatus());
								// When no deep link is found, the callback is kept, so a later
								// successful fetch can still deliver one.
								if (result.getStatus().isSuccess()) {
									// Extract information from the intent
									Intent intent = result.getInvitationIntent();
									String deepLink = AppInviteReferral.getDeepLink(intent);
									Log.d("DynamicLinks", deepLink);
									if(fetchCallback != null) {
										fetchCallback.invokeWith(deepLink);
										// Clearing the callback makes any further successful
										// result for this init log the link without invoking Lua.
										fetchCallback = null;
									}
								} else {
									Log.d("DynamicLinks", "getInvitation: no deep link found.");
								}
								// After this, isConnected is false, so a later fetchDeeplink only
								// sets the flag until a new init connects a client.
								client.disconnect();
							}
						});
	}

	private int fetchDeeplink(LuaState L){
		// The null check covers a fetch before any init. The flag set in the else branch is
		// honoured once init's client connects.
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
			checkForInvitation();
		}else{
			Log.d("TPDynamicLinks", "GoogleAPI Client is not connected. Fetching once client connects");
			fetchOnConnect = true;
		}
		return 0;
	}

	private int init(LuaState L) {
		// Trimming to one slot puts the callback at index 1. checkType raises a Lua error before
		// any state changes if it is not a function.
		L.setTop(1);
		int callbackIndex = 1;
		L.checkType(callbackIndex, LuaType.FUNCTION);
		fetchCallback = LuaCallback.fromLua(L, callbackIndex);
		connectGoogleAPI();
		return 0;
	}
}
