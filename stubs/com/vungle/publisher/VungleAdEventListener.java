// Stand-in for Vungle's VungleAdEventListener: hears a placement's availability, start, end and failures.
package com.vungle.publisher;

public interface VungleAdEventListener {
	void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked);

	void onAdStart(String placementId);

	void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable);

	void onUnableToPlayAd(String placementId, String reason);
}
