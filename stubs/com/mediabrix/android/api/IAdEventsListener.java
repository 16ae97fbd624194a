// Stand-in for MediaBrix's IAdEventsListener: hears a zone's ad ready, shown, clicked, rewarded, closed.
package com.mediabrix.android.api;

public interface IAdEventsListener {
	void onAdClicked(String zone);

	void onAdClosed(String zone);

	void onAdReady(String zone);

	void onAdRewardConfirmation(String zone);

	void onAdShown(String zone);

	void onAdUnavailable(String zone);

	void onStarted(String status);
}
