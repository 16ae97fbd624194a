// Stand-in for Google sign-in's GoogleSignIn: the device has one Google account, "player@gmail.com",
// signed in to this app until the app signs out; picking it on the sign-in screen (any result data)
// signs it in again, no result data means the player cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
	static final String DEVICE_ACCOUNT = "player@gmail.com";
	static boolean signedIn = true;
	static String idToken;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return signedIn ? new GoogleSignInAccount(idToken) : null;
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(final Intent data) {
		return Tasks.call(() -> {
			if (data == null) {
				throw new ApiException(new Status(12501, "Sign-in cancelled"));
			}
			signedIn = true;
			return new GoogleSignInAccount(idToken);
		});
	}
}
