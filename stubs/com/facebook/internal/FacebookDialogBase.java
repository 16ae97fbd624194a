// Stand-in for Facebook's FacebookDialogBase: a dialog is a Facebook screen (FacebookScreen)
// whose result reaches the callback registered on the CallbackManager.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookScreen;
import com.facebook.FacebookCallback;

import java.util.function.Function;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
	private final Activity activity;
	private final int requestCode;

	protected FacebookDialogBase(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	/** What the screen answers for the content when the user accepts. */
	protected abstract Intent answer(CONTENT content);

	/** The success value made from that answer. */
	protected abstract RESULT result(Intent data);

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(requestCode, CallbackManagerImpl.handler(callback,
				new Function<Intent, RESULT>() {
					@Override
					public RESULT apply(Intent data) {
						return result(data);
					}
				}));
	}

	public void show(CONTENT content) {
		FacebookScreen.answer(activity, requestCode, answer(content));
	}
}
