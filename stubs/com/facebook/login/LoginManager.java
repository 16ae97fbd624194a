// Stand-in for Facebook's LoginManager: the login screen (FacebookScreen) grants the asked
// permissions to a local user; on success the current AccessToken holds them, with those granted before.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookScreen;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Function;

public class LoginManager {
	private static final int REQUEST_CODE = 64206;
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, CallbackManagerImpl.handler(callback,
				new Function<Intent, LoginResult>() {
					@Override
					public LoginResult apply(Intent data) {
						ArrayList<String> granted = new ArrayList<>(data.getStringArrayListExtra("permissions"));
						AccessToken previous = AccessToken.getCurrentAccessToken();
						if (previous != null) {
							granted.addAll(previous.getPermissions());
						}
						AccessToken token = new AccessToken("local-token", "local-app", "1000", granted, Collections.emptyList());
						AccessToken.setCurrentAccessToken(token);
						return new LoginResult();
					}
				}));
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		FacebookScreen.answer(activity, REQUEST_CODE, new Intent().putStringArrayListExtra("permissions", new ArrayList<>(permissions)));
	}

	/**
	 * Any permission is taken here; the real SDK throws a FacebookException when a publish
	 * permission is asked for as a read one.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	/**
	 * Any permission is taken here; the real SDK throws a FacebookException when a read permission
	 * is asked for as a publish one.
	 */
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
