// Stand-in for Firebase Auth: each app's auth server is in memory here. Accounts are found by
// provider ("password:<email>", "google.com:<Google ID token>", "custom:<token>"); a custom token
// is its user's uid. A sign-in makes the account current until signOut.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class FirebaseAuth {
	private static final Map<String, FirebaseAuth> instances = new HashMap<>();

	private final Map<String, FirebaseUser> accounts = new HashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private FirebaseUser currentUser;

	public static FirebaseAuth getInstance() {
		return getInstance(FirebaseApp.getInstance());
	}

	public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
		FirebaseAuth auth = instances.get(app.getName());
		if (auth == null) {
			auth = new FirebaseAuth();
			instances.put(app.getName(), auth);
		}
		return auth;
	}

	public synchronized FirebaseUser getCurrentUser() {
		return currentUser;
	}

	public synchronized void signOut() {
		currentUser = null;
	}

	private Task<AuthResult> signIn(final Callable<FirebaseUser> account) {
		return Tasks.call(() -> {
			FirebaseUser user = account.call();
			synchronized (this) {
				currentUser = user;
			}
			return () -> user;
		});
	}

	/**
	 * Always a new anonymous user here; the real one returns the current user if it is already
	 * anonymous.
	 */
	public Task<AuthResult> signInAnonymously() {
		return signIn(() -> new FirebaseUser(this, null, true));
	}

	public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
		return signIn(() -> {
			FirebaseUser user = accounts.get("password:" + email);
			if (user == null || !password.equals(passwords.get(email))) {
				// Failures here are plain Exceptions, not the FirebaseAuthException subclasses the
				// real service gives.
				throw new Exception("The password is invalid or there is no user record for this e-mail.");
			}
			return user;
		});
	}

	public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
		return signIn(() -> {
			FirebaseUser user = new FirebaseUser(this, null, false);
			link(user, EmailAuthProvider.getCredential(email, password));
			return user;
		});
	}

	/**
	 * The token is taken as the uid itself, not checked as a signed JWT as in the real service.
	 */
	public Task<AuthResult> signInWithCustomToken(final String token) {
		return signIn(() -> {
			for (FirebaseUser user : accounts.values()) {
				if (user.getUid().equals(token)) {
					return user;
				}
			}
			return account(new AuthCredential("custom:" + token, null), token);
		});
	}

	public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
		return signIn(() -> account(credential, null));
	}

	private FirebaseUser account(AuthCredential credential, String uid) throws Exception {
		FirebaseUser user = accounts.get(credential.account);
		if (user == null) {
			user = new FirebaseUser(this, uid, false);
			link(user, credential);
		}
		return user;
	}

	void link(FirebaseUser user, AuthCredential credential) throws Exception {
		String email = credential.account.startsWith("password:") ? credential.account.substring(9) : null;
		if (credential.account.endsWith(":") || email != null && !email.contains("@")) {
			throw new Exception("The supplied credential is malformed.");
		}
		if (email != null && credential.password.length() < 6) {
			throw new Exception("The given password is invalid. [ Password should be at least 6 characters ]");
		}
		FirebaseUser owner = accounts.get(credential.account);
		if (owner == user) {
			throw new Exception("User has already been linked to the given provider.");
		} else if (owner != null) {
			throw new Exception(email != null ? "The email address is already in use by another account."
					: "This credential is already associated with a different user account.");
		}
		accounts.put(credential.account, user);
		if (email != null) {
			passwords.put(email, credential.password);
		}
		user.anonymous = false;
	}
}
