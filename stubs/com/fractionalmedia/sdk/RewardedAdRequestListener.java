// Stand-in for AdZone's RewardedAdRequestListener: an AdRequestListener that also hears the reward.
package com.fractionalmedia.sdk;

public interface RewardedAdRequestListener extends AdRequestListener {
	void shouldRewardUser();
}
