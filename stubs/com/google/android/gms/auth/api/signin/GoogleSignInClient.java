// Stand-in for Google sign-in's GoogleSignInClient: signs the device's account in and out (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The ID token is a plain string, not a Google-signed JWT as in the real library.
 */
public class GoogleSignInClient {
	GoogleSignInClient(GoogleSignInOptions options) {
		GoogleSignIn.idToken = options.serverClientId == null ? null
				: "google-id-token:" + GoogleSignIn.DEVICE_ACCOUNT + ":" + options.serverClientId;
	}

	public Intent getSignInIntent() {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		return Tasks.call(() -> {
			if (!GoogleSignIn.signedIn) {
				throw new ApiException(new Status(4, "Sign-in required"));
			}
			return new GoogleSignInAccount(GoogleSignIn.idToken);
		});
	}

	public Task<Void> signOut() {
		return Tasks.call(() -> {
			GoogleSignIn.signedIn = false;
			return null;
		});
	}
}
