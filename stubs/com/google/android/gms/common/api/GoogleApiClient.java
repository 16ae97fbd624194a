// Stand-in for Play services' GoogleApiClient: connecting always succeeds, reported later on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
	private boolean connected;

	private GoogleApiClient() {
	}

	public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
		connectionCallbacks.add(callbacks);
	}

	/**
	 * Listener dropped; connecting never fails here, unlike the real client.
	 */
	public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
	}

	public void connect() {
		Tasks.call(() -> {
			connected = true;
			for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
				callbacks.onConnected(null);
			}
			return null;
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
	}

	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		/**
		 * Builds even with no API added; the real builder throws then.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
