// Stand-in for MoPub's MoPubReward: the reward of a completed rewarded video.
package com.mopub.common;

public class MoPubReward {
	private final boolean successful;

	private MoPubReward(boolean successful) {
		this.successful = successful;
	}

	/**
	 * Label and amount are dropped here, while MoPub's reward keeps them.
	 */
	public static MoPubReward success(String label, int amount) {
		return new MoPubReward(true);
	}

	public boolean isSuccessful() {
		return successful;
	}
}
