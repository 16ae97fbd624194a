// Stand-in for MoPub's SdkConfiguration: the settings MoPub.initializeSdk starts with.
package com.mopub.common;

public class SdkConfiguration {
	public static class Builder {
		/**
		 * The id is dropped here, while MoPub's builder keeps it.
		 */
		public Builder(String adUnitId) {
		}

		public SdkConfiguration build() {
			return new SdkConfiguration();
		}
	}
}
