// Stand-in for Facebook's GraphRequest, with no Graph server: answered on the main thread, an
// error (code 104) without a token; with one, GET gives {"id": user id}, POST and DELETE
// {"success":true}.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback, String version) {
		this.accessToken = accessToken;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public void executeAsync() {
		final GraphResponse response;
		if (accessToken == null) {
			response = new GraphResponse(null, new FacebookRequestError(104, -1,
					"An access token is required to request this resource.", "Please log in to Facebook again."));
		} else if (httpMethod == HttpMethod.GET) {
			response = new GraphResponse("{\"id\":\"" + accessToken.getUserId() + "\"}", null);
		} else {
			response = new GraphResponse("{\"success\":true}", null);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(response);
			}
		});
	}
}
