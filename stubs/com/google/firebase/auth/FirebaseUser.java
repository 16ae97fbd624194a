// Stand-in for Firebase Auth's FirebaseUser: an account of the in-memory auth server (see FirebaseAuth).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
	private final FirebaseAuth auth;
	private final String uid;
	boolean anonymous;

	FirebaseUser(FirebaseAuth auth, String uid, boolean anonymous) {
		this.auth = auth;
		this.uid = uid != null ? uid : UUID.randomUUID().toString().replace("-", "").substring(0, 28);
		this.anonymous = anonymous;
	}

	public String getUid() {
		return uid;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	/**
	 * forceRefresh is ignored and the token is a plain string, not a signed JWT.
	 */
	public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
		return Tasks.call(() -> new GetTokenResult("id-token:" + uid));
	}

	public Task<AuthResult> linkWithCredential(final AuthCredential credential) {
		return Tasks.call(() -> {
			auth.link(this, credential);
			return () -> this;
		});
	}
}
