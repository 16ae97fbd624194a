// Stand-in for Audience Network's RewardedVideoAdListener: also hears the video completed and closed.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
	void onRewardedVideoCompleted();

	void onRewardedVideoClosed();
}
