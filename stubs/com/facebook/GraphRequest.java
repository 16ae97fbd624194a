// Stand-in for Facebook's GraphRequest, with a small in-memory Graph server in place of Facebook's:
// answered on the main thread. Without a token, an error (code 104). With one: GET "me" (or an
// id) gives that object, only the fields asked for (in "?fields=" or the parameters) when there
// are some; POST keeps its parameters as a new object and answers its id; DELETE of an id removes
// it. A path that names nothing gives a Graph error (code 100).
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	// The server's objects by id; it starts with the login stand-in's local user.
	private static final Map<String, JSONObject> objects = new HashMap<>();
	private static long lastId = 1000;

	static {
		try {
			objects.put("1000", new JSONObject().put("id", "1000").put("name", "Local User"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	/**
	 * The version is ignored here; Facebook's puts it in the request path. Null parameters or a
	 * null callback may throw here, unlike Facebook's.
	 */
	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback, String version) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public void executeAsync() {
		final GraphResponse response;
		if (accessToken == null) {
			response = new GraphResponse(null, new FacebookRequestError(104, -1,
					"An access token is required to request this resource.", "Please log in to Facebook again."));
		} else {
			response = answer();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(response);
			}
		});
	}

	private GraphResponse answer() {
		Uri uri = Uri.parse(graphPath);
		String id = "me".equals(uri.getPath()) ? accessToken.getUserId() : uri.getPath();
		try {
			synchronized (objects) {
				if (httpMethod == HttpMethod.POST) {
					JSONObject created = new JSONObject();
					for (String key : parameters.keySet()) {
						created.put(key, JSONObject.wrap(parameters.get(key)));
					}
					String createdId = String.valueOf(++lastId);
					objects.put(createdId, created.put("id", createdId));
					return new GraphResponse(new JSONObject().put("id", createdId).toString(), null);
				}
				JSONObject object = objects.get(id);
				if (object == null) {
					return new GraphResponse(null, new FacebookRequestError(100, 33, "Unsupported " + httpMethod.name().toLowerCase()
							+ " request. Object with ID '" + graphPath + "' does not exist.", null));
				}
				if (httpMethod == HttpMethod.DELETE) {
					objects.remove(id);
					return new GraphResponse("{\"success\":true}", null);
				}
				String fields = parameters.getString("fields", uri.getQueryParameter("fields"));
				if (fields == null) {
					return new GraphResponse(object.toString(), null);
				}
				JSONObject asked = new JSONObject();
				for (String field : fields.split(",")) {
					asked.putOpt(field.trim(), object.opt(field.trim()));
				}
				return new GraphResponse(asked.toString(), null);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
