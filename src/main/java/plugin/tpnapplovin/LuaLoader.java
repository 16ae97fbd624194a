/*
 * Adapts the AppLovin SDK to the TPN interstitial and rewarded interfaces. init creates the SDK
 * instance and a rewarded ad object, and it must run before any cache or show call, since those
 * fields are null until then. Interstitials load through the ad service into one
 * cachedInterstitial shared by all screens and are shown through a dialog built at show time.
 * Rewarded ads are preloaded into the rewarded object, with hasOffer tracking readiness. Inner
 * listener classes turn SDK callbacks into wrapper notifications, and shouldGiveReward, collected
 * during playback, is reported when the ad hides.
 */
package plugin.tpnapplovin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {

	private InterstitialWrapper interstitialWrapper;
	private IncentivizedWrapper incentivizedWrapper;

	private Activity activity;
	private String incentivizedScreen;
	private AppLovinIncentivizedInterstitial incentivized;
	private AppLovinInterstitialAdDialog interstitialDialog;
	private AppLovinSdk sdk = null;
	/**
	 * One slot for all screens; each successful load overwrites it and adHidden clears it.
	 */
	private AppLovinAd cachedInterstitial;
	/**
	 * Set by the rewarded load listener and cleared by showIncentivized, so each preload allows at
	 * most one show.
	 */
	private boolean hasOffer = false;
	/**
	 * Reset before each rewarded show and read when the ad hides.
	 */
	private boolean shouldGiveReward;

	private class InterstitialLoadListener implements AppLovinAdLoadListener
	{
		/**
		 * Attached to the interstitial dialog at show time; it reports with a null screen.
		 */
		public void adReceived(AppLovinAd ad) {
			interstitialWrapper.notifyAvailabilityChanged(null, true);
		}

		public void failedToReceiveAd(int errorCode) {
			interstitialWrapper.notifyAvailabilityChanged(null, false);
		}
	}

	private class InterstitialShowListener implements AppLovinAdDisplayListener {

		public void adDisplayed(AppLovinAd ad) { }

		/**
		 * Clearing the slot makes hasInterstitialReady false until the next cacheInterstitial
		 * succeeds.
		 */
		public void adHidden(AppLovinAd ad) {
			interstitialWrapper.notifyClosed(null);
			cachedInterstitial = null;
		}
	}

	/**
	 * Shared by interstitial and rewarded playback, so both drive the same video start and end
	 * notifications.
	 */
	private class VideoPlaybackListener implements AppLovinAdVideoPlaybackListener {

		@Override
		public void videoPlaybackBegan(AppLovinAd ad) {
			notifyVideoStarted();
		}

		@Override
		public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
			notifyVideoEnded();
		}
	}

	private class InterstitialClickListener implements AppLovinAdClickListener {

		@Override
		public void adClicked(AppLovinAd appLovinAd) {
			interstitialWrapper.notifyClicked();
		}
	}

	private class IncentivizedVideoLoadListener implements AppLovinAdLoadListener
	{
		public void adReceived(AppLovinAd ad) {
			hasOffer = true;
			incentivizedWrapper.notifyAvailabilityChanged(incentivizedScreen, true);
		}

		public void failedToReceiveAd(int errorCode) {
			hasOffer = false;
			incentivizedWrapper.notifyAvailabilityChanged(incentivizedScreen, false);
		}
	}

	/**
	 * Only a verified reward sets the flag; quota, rejection, validation failure and decline all
	 * leave it false.
	 */
	private class AdRewardListener implements AppLovinAdRewardListener
	{
		public void userRewardVerified(AppLovinAd ad, Map response)
		{
			shouldGiveReward = true;
		}

		public void userOverQuota(AppLovinAd ad, Map response)
		{
			shouldGiveReward = false;
		}

		public void userRewardRejected(AppLovinAd ad, Map response)
		{
			shouldGiveReward = false;
		}

		public void validationRequestFailed(AppLovinAd ad, int errorCode)
		{
			shouldGiveReward = false;
		}

		public void userDeclinedToViewAd(final AppLovinAd ad)
		{
			shouldGiveReward = false;
		}
	}

	private class IncentivizedAdDisplayListener implements AppLovinAdDisplayListener
	{
		public void adDisplayed(AppLovinAd ad) { }

		public void adHidden(AppLovinAd ad) {
			// Reports whatever the reward listener last set during this show.
			incentivizedWrapper.notifyClosed(incentivizedScreen, shouldGiveReward);
		}
	}

	@Override
	protected void addWrappers() {
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
		wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
	}

	@Override
	public void cacheIncentivized(@NonNull String screenName) {
		// The argument is unused; availability is always reported for incentivizedScreen.
		incentivized.preload(new IncentivizedVideoLoadListener());
	}

	@Override
	public void cacheInterstitial(final String screen) {
		// The screen is captured only for the notification; the ad itself goes into the shared
		// slot.
		sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {

			public void adReceived(AppLovinAd ad) {
				cachedInterstitial = ad;
				interstitialWrapper.notifyAvailabilityChanged(screen, true);
			}

			public void failedToReceiveAd(int errorCode) {
				interstitialWrapper.notifyAvailabilityChanged(screen, false);
			}
		});
	}

	@Override
	public boolean hasInterstitialReady(String screenName) {
		return cachedInterstitial != null;
	}

	@Override
	protected void init(Bundle params) {
		activity = TPNEnvironment.getActivity();

		incentivizedScreen = params.getString("incentivizedScreen");

		if (incentivizedScreen == null)
			throw new NullPointerException("Missing incentivizedScreen");

		// The SDK is initialized before getInstance, and user consent is set to false before any
		// ad is requested.
		AppLovinSdk.initializeSdk(activity);
		AppLovinPrivacySettings.setHasUserConsent(false, activity);
		sdk = AppLovinSdk.getInstance(activity);

		incentivized = AppLovinIncentivizedInterstitial.create(activity);
	}

	@Override
	public void showIncentivized(@NonNull String screenName) {
		if (hasOffer) {
			// Both flags are cleared before showing, so a second call during playback does nothing
			// and no reward from a prior ad carries over.
			shouldGiveReward = false;
			hasOffer = false;
			incentivized.show(activity, new AdRewardListener(), new VideoPlaybackListener(), new IncentivizedAdDisplayListener());
		}
	}

	@Override
	public void showInterstitial(final String screenName) {
		TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Readiness is checked on the UI thread. With no ad, a close is still sent so the
				// caller is not left waiting.
				if (hasInterstitialReady(screenName)) {
					// A new dialog is built for each show with fresh listeners, then renders the
					// cached ad.
					interstitialDialog = AppLovinInterstitialAd.create(sdk, activity);
					interstitialDialog.setAdLoadListener(new InterstitialLoadListener());
					interstitialDialog.setAdDisplayListener(new InterstitialShowListener());
					interstitialDialog.setAdVideoPlaybackListener(new VideoPlaybackListener());
					interstitialDialog.setAdClickListener(new InterstitialClickListener());

					interstitialDialog.showAndRender(cachedInterstitial);
				} else {
					interstitialWrapper.notifyClosed(screenName);
				}
			}
		});
	}
}
