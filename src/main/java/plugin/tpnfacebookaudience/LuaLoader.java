/*
 * Connects Facebook Audience Network rewarded-video and interstitial ads to the TPN ad-network
 * base class. init creates two maps keyed by placement ID. Each cache call builds a fresh SDK ad,
 * attaches one shared listener, stores the ad and starts loading it on the UI thread. The two
 * listeners turn SDK callbacks into availability, click and close notifications on the wrappers
 * made in addWrappers, so addWrappers must run before any ad callback arrives. Rewarded playback
 * also keeps the shown placement and whether it earned a reward in shared fields, which
 * showIncentivized sets and the close callback reports and clears.
 */
package plugin.tpnfacebookaudience;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.HashMap;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {
    private static final String TAG = "TPFacebookAudience";

    private IncentivizedWrapper incentivizedWrapper;
    private InterstitialWrapper interstitialWrapper;

    /**
     * Each map holds at most one ad per placement ID; a later cache call replaces the entry rather
     * than adding a second one.
     */
    private HashMap<String, RewardedVideoAd> rewardedVideoAds;
    private HashMap<String, InterstitialAd> interstitialAds;

    /**
     * Set only in showIncentivized when a loaded ad is shown, and cleared when it closes, so a
     * close callback with no matching show reports nothing.
     */
    private String shownRewardedPlacementId;

    /**
     * Set by the completion callback and sent with the close notification; it is reset on show, on
     * load error and on close so one view's reward cannot carry into the next.
     */
    private boolean hasReward = false;

    @Override
    protected void init(Bundle options) {
        // The maps exist only after init, so cache and show calls rely on init having run first.
        rewardedVideoAds = new HashMap<>();
        interstitialAds = new HashMap<>();
    }

    /**
     * One listener serves every rewarded ad; callbacks that receive an Ad report its placement ID,
     * while completion and close get no Ad and use the shared fields instead.
     */
    private RewardedVideoAdListener mRewardedVideoAdListener = new RewardedVideoAdListener() {

        @Override
        public void onError(Ad ad, AdError error) {
            hasReward = false;
            incentivizedWrapper.notifyAvailabilityChanged(ad.getPlacementId(), false);

            Log.e(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            incentivizedWrapper.notifyAvailabilityChanged(ad.getPlacementId(), true);

            Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
        }

        @Override
        public void onAdClicked(Ad ad) {
            incentivizedWrapper.notifyClicked(ad.getPlacementId());

            Log.d(TAG, "Rewarded video ad clicked!");
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Log.d(TAG, "Rewarded video ad impression logged!");
        }

        @Override
        public void onRewardedVideoCompleted() {
            Log.d(TAG, "Rewarded video completed!");

            hasReward = true;
        }

        @Override
        public void onRewardedVideoClosed() {
            // A close with no recorded placement is skipped, so the wrapper is told about each
            // shown ad at most once.
            if (shownRewardedPlacementId != null) {
                incentivizedWrapper.notifyClosed(shownRewardedPlacementId, hasReward);

                hasReward = false;
                shownRewardedPlacementId = null;

                Log.d(TAG, "Rewarded video ad closed!");
            }
        }
    };

    /**
     * Shared by every interstitial; display and impression callbacks are ignored, and the rest
     * report availability, clicks and closes per placement.
     */
    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // Do Nothing
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            interstitialWrapper.notifyClosed(ad.getPlacementId());
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Log.d(TAG, "Ad Error: " + adError);

            interstitialWrapper.notifyAvailabilityChanged(ad.getPlacementId(), false);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            interstitialWrapper.notifyAvailabilityChanged(ad.getPlacementId(), true);
        }

        @Override
        public void onAdClicked(Ad ad) {
            interstitialWrapper.notifyClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Do nothing
        }
    };

    @Override
    protected void addWrappers() {
        // Assigning inside the add call keeps these fields pointing at the same wrapper instances
        // the base class holds.
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
    }

    @Override
    public void cacheIncentivized(@NonNull String placementId) {
        final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(TPNEnvironment.getActivity(), placementId);

        rewardedVideoAd.setAdListener(mRewardedVideoAdListener);

        // Caching the same placement again replaces the earlier ad in the map and destroys it.
        RewardedVideoAd earlierAd = rewardedVideoAds.put(placementId, rewardedVideoAd);
        if (earlierAd != null) {
            earlierAd.destroy();
        }

        // Loading is posted to the UI thread; the result comes back later through onAdLoaded or
        // onError on the shared listener.
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAd.loadAd();
            }
        });

    }

    @Override
    public void showIncentivized(@NonNull String placementId) {
        // Cleared before showing so a completion left over from an earlier view is not reported
        // for this one.
        hasReward = false;

        if (rewardedVideoAds.get(placementId).isAdLoaded()) {
            shownRewardedPlacementId = placementId;
            rewardedVideoAds.get(placementId).show();
        } else {
            // When the ad is not loaded, the caller gets an immediate close with no reward instead
            // of waiting for a callback that will not come.
            incentivizedWrapper.notifyClosed(placementId, false);
        }
    }

    @Override
    public void cacheInterstitial(String placementId) {
        final InterstitialAd interstitialAd = new InterstitialAd(TPNEnvironment.getActivity(), placementId);

        interstitialAd.setAdListener(mInterstitialAdListener);

        // As with rewarded ads, a repeat cache for the same placement destroys the earlier ad
        // after replacing it.
        InterstitialAd earlierAd = interstitialAds.put(placementId, interstitialAd);
        if (earlierAd != null) {
            earlierAd.destroy();
        }

        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();

            }
        });
    }

    @Override
    public boolean hasInterstitialReady(String placementId) {
        //Interstitial needs to be loaded and ready for showing
        return interstitialAds.get(placementId).isAdLoaded();
    }

    @Override
    public void showInterstitial(String placementId) {
        if (hasInterstitialReady(placementId)) {
            interstitialAds.get(placementId).show();
        } else {
            //Interstitial was not properly loaded
            interstitialWrapper.notifyClosed(placementId);
        }
    }
}
