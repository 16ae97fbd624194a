// Stand-in for Facebook's AccessToken: the signed-in user's token; the login stand-in sets it.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
	private static AccessToken current;

	private final String token;
	private final String applicationId;
	private final String userId;
	private final Set<String> permissions;
	private final Set<String> declinedPermissions;

	public AccessToken(String token, String applicationId, String userId, Collection<String> permissions, Collection<String> declinedPermissions) {
		this.token = token;
		this.applicationId = applicationId;
		this.userId = userId;
		this.permissions = new HashSet<>(permissions);
		this.declinedPermissions = new HashSet<>(declinedPermissions);
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return current;
	}

	/**
	 * Only holds the token in memory here; the real SDK also caches it and tells listeners that
	 * the token changed.
	 */
	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public Set<String> getDeclinedPermissions() {
		return declinedPermissions;
	}
}
