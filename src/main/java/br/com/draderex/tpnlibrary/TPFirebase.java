package br.com.draderex.tpnlibrary;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/**
 * Sets up Firebase once a process: the default app from the resources, and the named apps
 * "devAuthServer" and "prodAuthServer" that FirebaseAuthenticator signs players in with.
 */
public final class TPFirebase {
	private TPFirebase() {
	}

	public static void initialize(Context context) {
		// Any existing app means this already ran. Calling initializeApp again with these names
		// would throw.
		if (!FirebaseApp.getApps(context).isEmpty()) {
			return;
		}
		FirebaseApp.initializeApp(context);
		// Both named apps use the same resource options as the default; only their names differ.
		FirebaseApp.initializeApp(context, FirebaseOptions.fromResource(context), "devAuthServer");
		FirebaseApp.initializeApp(context, FirebaseOptions.fromResource(context), "prodAuthServer");
	}
}
