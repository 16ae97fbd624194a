// Stand-in for Firebase Auth's EmailAuthProvider: makes e-mail and password credentials.
package com.google.firebase.auth;

public final class EmailAuthProvider {
	public static AuthCredential getCredential(String email, String password) {
		return new AuthCredential("password:" + email, password);
	}
}
