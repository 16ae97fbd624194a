// Stand-in for Facebook's CallbackManagerImpl: the callbacks registered by request code; a result
// is a cancel (not RESULT_OK), an error (an "error" extra) or a success.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class CallbackManagerImpl implements CallbackManager {
	public interface Handler {
		void onResult(int resultCode, Intent data);
	}

	private final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();

	/** A handler telling the callback the outcome; result makes the success value from the data. */
	public static <T> Handler handler(final FacebookCallback<T> callback, final Function<Intent, T> result) {
		return new Handler() {
			@Override
			public void onResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK || data == null) {
					callback.onCancel();
				} else if (data.hasExtra("error")) {
					callback.onError(new FacebookException(data.getStringExtra("error")));
				} else {
					callback.onSuccess(result.apply(data));
				}
			}
		};
	}

	public void registerCallback(int requestCode, Handler handler) {
		handlers.put(requestCode, handler);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Handler handler = handlers.get(requestCode);
		if (handler != null) {
			handler.onResult(resultCode, data);
		}
		return handler != null;
	}
}
