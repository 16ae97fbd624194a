/*
 * Connects Unity Ads to the TPN ad-network interfaces and sends each placement either to the
 * interstitial wrapper or to the incentivized wrapper. init reads the rewarded placement ids and
 * the app id from the bundle. It then, on the UI thread, denies GDPR consent and initializes the
 * SDK with adListener. Cache and show calls check UnityAds.isReady for the placement. The SDK
 * callbacks report readiness and closing to a wrapper chosen by whether the placement id is in the
 * rewarded list, so that list must be set by init before callbacks arrive.
 */
package plugin.tpnunityads;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.util.ArrayList;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork  {
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedWrapper incentivizedWrapper;
    /**
     * Ids of placements treated as rewarded. init guarantees this list is not null.
     */
    private ArrayList<String> rewardedPlacementIds;

    /**
     * The wrappers are kept in fields as well as added to wrappers, so callbacks and show paths
     * can notify them directly.
     */
    protected void addWrappers() {
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
    }

    @Override
    public void cacheIncentivized(@NonNull String placement) {
        // No load is started here; the current readiness is reported at once. If it is false, a
        // later onUnityAdsReady reports true.
        boolean placementReady = UnityAds.isReady(placement);
        incentivizedWrapper.notifyAvailabilityChanged(placement, placementReady);
    }

    @Override
    public void cacheInterstitial(String placement) {
        boolean placementReady = UnityAds.isReady(placement);
        interstitialWrapper.notifyAvailabilityChanged(placement, placementReady);
    }

    @Override
    public boolean hasInterstitialReady(String placement) {
        return false;
    }

    @Override
    protected void init(Bundle initData) {
        // Without the list in the bundle, every placement counts as an interstitial.
        rewardedPlacementIds = initData.getStringArrayList("incentivizedPlacementIds");
        if (rewardedPlacementIds == null) {
            // The empty list lets the listener's contains calls run without a null check.
            rewardedPlacementIds = new ArrayList<>();
        }
        // Declared final so that the Runnable below can capture it.
        final String appId = initData.getString("appId");

        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Deny GDPR consent.
                MetaData gdprMetaData = new MetaData(TPNEnvironment.getActivity());
                // The consent metadata is committed before initialize in the same Runnable, so the
                // SDK starts with consent already denied.
                gdprMetaData.set("gdpr.consent", false);
                gdprMetaData.commit();

                // Initializes the SDK.
                UnityAds.initialize(TPNEnvironment.getActivity(), appId,
                        adListener);
            }
        });
    }

    @Override
    public void showIncentivized(@NonNull String placement) {
        if (UnityAds.isReady(placement)) {
            UnityAds.show(TPNEnvironment.getActivity(), placement);
        } else {
            // If the placement is not ready, it is reported as closed with no reward at once, so
            // the caller gets an outcome without an ad being shown.
            incentivizedWrapper.notifyClosed(placement, false);
        }
    }

    @Override
    public void showInterstitial(String placement) {
        if (UnityAds.isReady(placement)) {
            UnityAds.show(TPNEnvironment.getActivity(), placement);
        } else {
            // As with the incentivized case, a placement that is not ready is reported as closed
            // right away.
            interstitialWrapper.notifyClosed(placement);
        }
    }

    final IUnityAdsListener adListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String placementId) {
            // Errors are only logged, and no wrapper is notified.
            Log.d("TPNUnityAds", "ERROR: " + placementId + ". Code: " + error);
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // Only COMPLETED grants the reward, so SKIPPED or ERROR give false.
            boolean finishedCompletely = finishState == UnityAds.FinishState.COMPLETED;
            if (rewardedPlacementIds.contains(placementId)) {
                incentivizedWrapper.notifyClosed(placementId, finishedCompletely);
            } else {
                interstitialWrapper.notifyClosed(placementId);
            }
            Log.d("TPNUnityAds", "Ad finished for placement Id - " + placementId);
            // This is reported after the wrapper has been told the ad closed, and it pairs with
            // notifyVideoStarted in onUnityAdsStart.
            notifyVideoEnded();
        }

        @Override
        public void onUnityAdsReady(String placementId) {
            // With a rewarded list of ["rewardedVideo"], readiness for "rewardedVideo" goes to the
            // incentivized wrapper and readiness for "video" goes to the interstitial wrapper.
            if (rewardedPlacementIds.contains(placementId)) {
                incentivizedWrapper.notifyAvailabilityChanged(placementId, true);
            } else {
                interstitialWrapper.notifyAvailabilityChanged(placementId, true);
            }
            Log.d("TPNUnityAds", "Ad is ready to be displayed");
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            Log.d("TPNUnityAds", "Video started for placementId - " + placementId);
            notifyVideoStarted();
        }
    };
}
