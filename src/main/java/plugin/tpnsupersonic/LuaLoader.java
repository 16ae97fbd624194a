package plugin.tpnsupersonic;

import android.os.Bundle;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Bridges the IronSource SDK to the shared ad wrappers for plain and rewarded interstitials.
 */
public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork {

    private InterstitialWrapper interstitialWrapper;
    private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;
    private String mUserId;
    private String mAppKey;
    /**
     * Set only when the SDK reports a reward and read on close, so a video skipped early closes
     * with no reward.
     */
    private boolean hasReward = false;
    private IronSource mMediationAgent;

    protected void addWrappers() {
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this));
    }

    /**
     * Rewarded videos are loaded by the SDK itself, and availability arrives through
     * onRewardedVideoAvailabilityChanged.
     */
    @Override
    public void cacheIncentivizedInterstitial() {
        // Do nothing.
    }

    @Override
    public void cacheInterstitial(String placement) {
        // The placement is ignored; IronSource loads one interstitial for all placements.
        IronSource.loadInterstitial();
    }

    @Override
    public boolean hasIncentivizedInterstitialReady() {
        Log.d("TPSupersonic", "hasIncentivizedInterstitialReady");
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public boolean hasInterstitialReady(String placement) {
        Log.d("TPSupersonic", "hasInterstitialReady");
        return IronSource.isInterstitialReady();
    }

    @Override
    protected void init(Bundle initData) {
        // Both values may be null if the bundle lacks them; they are passed straight to the SDK.
        mUserId = initData.getString("userId");
        mAppKey = initData.getString("appKey");

        // Deny the user consent.
        IronSource.setConsent(false);

        // Set the listeners.
        IronSource.setRewardedVideoListener(mRewardedVideoListener);
        // Listeners are set before init so availability callbacks raised during start-up are not
        // missed.
        IronSource.setInterstitialListener(mInterstitialListener);
        IronSource.setUserId(mUserId);

        // Initialize the agent.
        IronSource.init(TPNEnvironment.getActivity(), mAppKey,
                IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
        // The SDK is initialised twice with the same app key, first with explicit ad units and
        // then without.
        IronSource.init(TPNEnvironment.getActivity(), mAppKey);
        // Logs the SDK integration state for this activity.
        IntegrationHelper.validateIntegration(TPNEnvironment.getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards lifecycle events so the SDK can pause and resume ad playback with the activity.
        IronSource.onPause(TPNEnvironment.getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(TPNEnvironment.getActivity());
    }

    @Override
    public void showIncentivizedInterstitial() {
        // If no video is ready nothing happens and no wrapper callback is fired.
        if (hasIncentivizedInterstitialReady()) {
            Log.d("TPSupersonic", "showIncentivizedInterstitial");
            // Cleared before showing so a reward from an earlier video cannot carry over.
            hasReward = false;
            IronSource.showRewardedVideo();
        }
    }

    @Override
    public void showInterstitial(String placement) {
        // Readiness does not check the placement, so an unready interstitial is silently skipped.
        if (hasInterstitialReady(placement)) {
            Log.d("TPSupersonic", "showInterstitial");
            IronSource.showInterstitial(placement);
        }
    }

    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        /**
         * Invoked when the RewardedVideo ad view has opened.
         */
        @Override
        public void onRewardedVideoAdOpened() {}

        /**
         * Invoked when the RewardedVideo ad view is about to be closed.
         */
        @Override
        public void onRewardedVideoAdClosed() {
            // The reward flag is reported on close rather than on reward, so the wrapper sees one
            // outcome per video.
            incentivizedInterstitialWrapper.notifyClosed(hasReward);
            hasReward = false;
        }

        /**
         * Invoked when there is a change in the ad availability status.
         * @param available true when rewarded videos are available, false otherwise.
         */
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            incentivizedInterstitialWrapper.notifyAvailabilityChanged(available);
        }

        /**
         * Invoked when the video ad starts playing.
         */
        @Override
        public void onRewardedVideoAdStarted() {
        }

        /**
         * Invoked when the video ad finishes playing.
         */
        @Override
        public void onRewardedVideoAdEnded() {
        }

        /**
         * Invoked when the user completed the video and should be rewarded.
         *
         * @param placement the Placement the user completed a video from.
         */
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            hasReward = true;
        }

        /**
         * Invoked when a call to show a rewarded video has failed.
         */
        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            hasReward = false;
            // Show failure reaches the wrapper as a failure, not as a close.
            incentivizedInterstitialWrapper.notifyFailed();
        }

        /**
         * Invoked when the end user clicked on the RewardedVideo ad
         */
        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            incentivizedInterstitialWrapper.notifyClicked();
        }
    };

    InterstitialListener mInterstitialListener = new InterstitialListener() {
        /**
         * Invoked when Interstitial Ad is ready to be shown after load function was
         * called.
         */
        @Override
        public void onInterstitialAdReady() {
            interstitialWrapper.notifyInterstitialLoaded(true);

        }

        /**
         * invoked when there is no Interstitial Ad available after calling load
         * function.
         */
        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
            interstitialWrapper.notifyInterstitialLoaded(false);
        }

        /**
         * Invoked when the Interstitial Ad Unit is opened
         */
        @Override
        public void onInterstitialAdOpened() {

        }

        /*
         * Invoked when the ad is closed and the user is about to return to the
         * application.
         */
        @Override
        public void onInterstitialAdClosed() {
            interstitialWrapper.notifyInterstitialClosed();
        }

        /*
         * Invoked when the ad was opened and shown successfully.
         */
        @Override
        public void onInterstitialAdShowSucceeded() {

        }

        /*
         * Invoked when Interstitial ad failed to
         * show.
         * @param error - An object which represents the reason of showInterstitial
         * failure.
         */
        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            // A failed show is reported as a close, so callers see the interstitial finish either
            // way.
            interstitialWrapper.notifyInterstitialClosed();
        }

        /*
         * Invoked when the end user clicked on the interstitial ad.
         */
        @Override
        public void onInterstitialAdClicked() {
            interstitialWrapper.notifyClicked();
        }
    };
}
