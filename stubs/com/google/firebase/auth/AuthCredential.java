// Stand-in for Firebase Auth's AuthCredential: which account of which provider, and its password if any.
package com.google.firebase.auth;

public class AuthCredential {
	final String account;
	final String password;

	AuthCredential(String account, String password) {
		this.account = account;
		this.password = password;
	}
}
