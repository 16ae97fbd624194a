/*
 * Connects the Mobvista SDK to the TPN interstitial and incentivized interfaces, keyed by
 * placement id. init reads the app id and key, creates the two handler maps and initializes the
 * SDK on the UI thread. Each cache call makes a handler for its placement, stores it in a map
 * (replacing any handler stored earlier for that id) and posts its load to the UI thread. The show
 * methods look up the stored handler. All rewarded handlers share one listener, so their closes
 * use shownRewardedPlacementId, while each interstitial handler gets its own listener that holds
 * its placement id. Both maps are created only in init, so init must run before any cache or show
 * call.
 */
package plugin.tpnmobvista;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.InterstitialListener;
import com.mobvista.msdk.out.MVInterstitialHandler;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.RewardVideoListener;

import java.util.HashMap;
import java.util.Map;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork{

    private String TAG = "TPNMobvista";
    /**
     * Filled by cacheInterstitial and read by showInterstitial, one handler for each placement id.
     */
    private HashMap<String,MVInterstitialHandler> interstitialAds;

    private InterstitialWrapper interstitialWrapper;
    private String mAppId;
    private String mAppKey;

    @Override
    protected void addWrappers() {
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        // The assignment inside add keeps a field reference to each wrapper for the listeners.
        wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
    }

    /**
     * Filled by cacheIncentivized; showIncentivized shows a handler only if its isReady returns
     * true.
     */
    private HashMap<String, MVRewardVideoHandler> rewardedVideoAds;
    /**
     * The placement that showIncentivized showed last; onAdClose reports that id.
     */
    private String shownRewardedPlacementId;
    private IncentivizedWrapper incentivizedWrapper;

    /**
     * Shared by every rewarded handler; load and click events carry the unit id, but close and
     * show-fail do not, so those two report the last shown placement.
     */
    private RewardVideoListener mRewardedVideoAdListener = new RewardVideoListener() {

        @Override
        public void onVideoLoadSuccess(String unitId) {
            incentivizedWrapper.notifyAvailabilityChanged(unitId, true);
            Log.e(TAG, "onVideoLoadSuccess, unitId: "+unitId);
        }

        @Override
        public void onVideoLoadFail(String unitId) {
            incentivizedWrapper.notifyAvailabilityChanged(unitId, false);
        }

        @Override
        public void onAdShow() {
            Log.e(TAG, "onAdShow");
        }

        @Override
        public void onAdClose(boolean complete, String rewardName, float rewardAmount) {
            // The SDK's complete flag is passed as the reward result; the reward name and amount
            // are only logged.
            incentivizedWrapper.notifyClosed(shownRewardedPlacementId,complete);
            Log.e(TAG, "reward info :" + "RewardName:" + rewardName + "RewardAmout:" + rewardAmount);
            Log.e(TAG, "Is complete view: " + complete);
        }

        @Override
        public void onVideoAdClicked(String unitId) {

            Log.e(TAG, "onVideoAdClicked");
            incentivizedWrapper.notifyClicked(unitId);
        }

        @Override
        public void onShowFail(String errorMsg) {

            Log.e(TAG, "onShowFail=" + errorMsg);
            // A failed show is reported as a close without reward, so the wrapper still receives
            // an end event.
            incentivizedWrapper.notifyClosed(shownRewardedPlacementId, false);
        }
    };

    @Override
    public void cacheIncentivized(@NonNull String placementId) {
        // A new handler is made on every call, so caching the same placement twice keeps only the
        // newest handler in the map.
        final MVRewardVideoHandler rewardedVideoAd = new MVRewardVideoHandler(TPNEnvironment.getActivity(),
                placementId);
        rewardedVideoAd.setRewardVideoListener(mRewardedVideoAdListener);
        rewardedVideoAds.put(placementId, rewardedVideoAd);
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAd.load();
            }
        });
    }

    @Override
    public void cacheInterstitial(String interstitialPlacementId) {
        // Made for each call, so its callbacks use the placement id captured from this call.
        InterstitialListener interstitialListener = new InterstitialListener() {

            @Override
            public void onInterstitialLoadSuccess() {
                interstitialWrapper.notifyAvailabilityChanged(interstitialPlacementId, true);
                Log.e(TAG, "onInterstitialLoadSuccess, screen: " + interstitialPlacementId);
            }

            @Override
            public void onInterstitialLoadFail(String errorMsg) {
                interstitialWrapper.notifyAvailabilityChanged(interstitialPlacementId, false);
                Log.e(TAG, "onInterstitialLoadFail errorMsg:" + errorMsg);
            }

            @Override
            public void onInterstitialClosed() {
                interstitialWrapper.notifyClosed(interstitialPlacementId);
                Log.e(TAG, "onInterstitialClosed");
            }

            @Override
            public void onInterstitialAdClick() {
                // Unlike the close calls, the click is passed on with no placement id.
                interstitialWrapper.notifyClicked();
                Log.e(TAG, "onInterstitialAdClick");
            }

            @Override
            public void onInterstitialShowSuccess() {
                Log.e(TAG, "onInterstitialShowSuccess");
            }

            @Override
            public void onInterstitialShowFail(String errorMsg) {
                // A failed show is reported as a close, the same as a normal close.
                interstitialWrapper.notifyClosed(interstitialPlacementId);
                Log.e(TAG, "onInterstitialShowFail errorMsg:" + errorMsg);
            }

        };
        HashMap<String, Object> properties = new HashMap<String, Object>();
        // The interstitial handler takes its unit id from this property map and not from a
        // constructor argument.
        properties.put("unit_id", interstitialPlacementId);

        final MVInterstitialHandler interstitialAd = new MVInterstitialHandler(TPNEnvironment.getActivity(), properties);
        interstitialAd.setInterstitialListener(interstitialListener);
        interstitialAds.put(interstitialPlacementId, interstitialAd);
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.preload();
            }
        });
    }

    @Override
    public boolean hasInterstitialReady(final String placementId) {
        // Every placement is reported as not ready; availability reaches the wrapper only through
        // the load callbacks.
        return false;
    }

    @Override
    protected void init(Bundle parameters) {
        mAppId = parameters.getString("appId");
        mAppKey = parameters.getString("appKey");
        // The maps are created here and nowhere else, so they are empty until a placement is
        // cached.
        rewardedVideoAds = new HashMap<String, MVRewardVideoHandler>();
        interstitialAds = new HashMap<String, MVInterstitialHandler>();
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
                Map<String, String> configMap = sdk.getMVConfigurationMap(mAppId, mAppKey);
                // Both privacy settings are applied before sdk.init in the same UI-thread task.
                sdk.setUserPrivateInfoType(TPNEnvironment.getActivity().getApplicationContext(),
                        "authority_all_info", 0);
                sdk.setUserPrivateInfoType(TPNEnvironment.getActivity().getApplicationContext(),
                        "authority_general_data", 1);
                sdk.init(configMap, TPNEnvironment.getActivity());
            }
        });

    }

    @Override
    public void showIncentivized(@NonNull String placementId) {
        // A placement that was never cached, or whose handler is not ready, is reported as a close
        // without reward, so callers are not left waiting.
        if (rewardedVideoAds.containsKey(placementId) && rewardedVideoAds.get(placementId).isReady()) {
            // Stored before show so that the shared listener's close or show-fail reports this
            // placement.
            shownRewardedPlacementId = placementId;
            rewardedVideoAds.get(placementId).show(placementId);
        } else {
            incentivizedWrapper.notifyClosed(placementId,false);
        }
    }

    @Override
    public void showInterstitial(String placementId) {
        // A placement that was never cached gets a close at once, as a failed show does.
        if (interstitialAds.containsKey(placementId)) {
            // No readiness check is made; if the show fails, the handler's own listener reports a
            // close through onInterstitialShowFail.
            interstitialAds.get(placementId).show();
        } else {
            interstitialWrapper.notifyClosed(placementId);
        }
    }
}
