// Stand-in for Unity Ads' IUnityAdsListener: hears placements get ready, start, finish and fail.
package com.unity3d.ads;

public interface IUnityAdsListener {
	void onUnityAdsError(UnityAds.UnityAdsError error, String placementId);

	void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

	void onUnityAdsReady(String placementId);

	void onUnityAdsStart(String placementId);
}
