package plugin.firebase_messaging;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import br.com.draderex.tpnlibrary.RuntimeEvent;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.iid.FirebaseInstanceId;

// IntentService that handles device registration to receive notifications
public class RegistrationIntentService extends IntentService {
	// Debugging
	private static final String TAG = "FirebaseRegIntentServ";

	public RegistrationIntentService() {
		super(TAG);
	}

	private FirebaseInstanceId getInstanceId() {
		return FirebaseInstanceId.getInstance();
	}

	// request the FCM token for this device and pass it to the runtime
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// Register device on Firebase, get FCM token
			FirebaseInstanceId instanceID = getInstanceId();
			// Blocking call, allowed here because onHandleIntent runs on the service's worker
			// thread.
			String token = instanceID.getToken();

			// Dispatch the token as a runtime event
			sendRegistrationToken(token);
		} catch (Exception e) {
				// Any failure is only logged; Lua receives no event in that case.
				Log.d(TAG, "Failed to complete token refresh", e);
		}
	}

	private void sendRegistrationToken(String token) {
		// Logs whether a token exists, never the token itself.
		Log.i(TAG, "Firebase Registration Token received: " + (token != null));
		// A null token dispatches nothing, so Lua gets no event.
		if (token != null) {
			// Lua listeners match on the "_firebase" name and the "registration" type.
			RuntimeEvent event = new RuntimeEvent("_firebase");

			event.put("type", "registration");
			event.put("token", token);
			TPNEnvironment.dispatchRuntimeEvent(event);
		}
	}
}
