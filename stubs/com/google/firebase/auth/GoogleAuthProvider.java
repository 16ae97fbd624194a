// Stand-in for Firebase Auth's GoogleAuthProvider: a credential for the Google account named by an ID token.
package com.google.firebase.auth;

public final class GoogleAuthProvider {
	public static AuthCredential getCredential(String idToken, String accessToken) {
		if (idToken == null && accessToken == null) {
			throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
		}
		return new AuthCredential("google.com:" + (idToken != null ? idToken : accessToken), null);
	}
}
