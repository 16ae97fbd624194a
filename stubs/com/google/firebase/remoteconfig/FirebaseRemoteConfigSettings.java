// Stand-in for Remote Config's FirebaseRemoteConfigSettings: whether developer mode (no fetch throttling) is on.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
	final boolean developerModeEnabled;

	private FirebaseRemoteConfigSettings(boolean developerModeEnabled) {
		this.developerModeEnabled = developerModeEnabled;
	}

	public static class Builder {
		private boolean developerModeEnabled;

		public Builder setDeveloperModeEnabled(boolean enabled) {
			developerModeEnabled = enabled;
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings(developerModeEnabled);
		}
	}
}
