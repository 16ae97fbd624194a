// Stand-in for Mobvista's RewardVideoListener: hears a rewarded video's load, show, click and close.
package com.mobvista.msdk.out;

public interface RewardVideoListener {
	void onVideoLoadSuccess(String unitId);

	void onVideoLoadFail(String unitId);

	void onAdShow();

	void onAdClose(boolean complete, String rewardName, float rewardAmount);

	void onVideoAdClicked(String unitId);

	void onShowFail(String errorMsg);
}
