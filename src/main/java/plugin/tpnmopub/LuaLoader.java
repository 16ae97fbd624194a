/*
 * Adapts the MoPub SDK to the TPNAdNetwork contract, so interstitial and rewarded-video placements
 * can be cached, checked and shown. init must run before any interstitial call, because it creates
 * the placement map; it also registers the single rewarded listener and starts the SDK on the UI
 * thread. addWrappers creates the two wrappers that every listener reports availability, clicks
 * and closes to. Rewarded playback shares two fields, the shown placement and giveReward, which
 * the callbacks update between showIncentivized and the close.
 */
package plugin.tpnmopub;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.HashMap;
import java.util.Set;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {
  private String TAG = "TPNMoPub";
  private InterstitialWrapper interstitialWrapper;
  /**
   * Keyed by placement id, with at most one ad per placement, since cacheInterstitial destroys
   * whatever entry it replaces.
   */
  private HashMap<String, MoPubInterstitial> interstitialAds;
  /**
   * Set only when showIncentivized finds a loaded video and cleared on close, so a close that
   * arrives while it is null is ignored.
   */
  private String shownRewardedPlacementId;
  private IncentivizedWrapper incentivizedWrapper;
  /**
   * Reset on show, start and playback error, and set only by a completion, so a close reports a
   * reward only if that same playback completed successfully.
   */
  private boolean giveReward=false;
  /**
   * One listener serves every rewarded placement; availability and click callbacks pass the SDK's
   * ad unit id straight to the wrapper.
   */
  private MoPubRewardedVideoListener mRewardedAdListener = new MoPubRewardedVideoListener() {
    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
      Log.d(TAG, "onRewardedVideoLoadSuccess");
      incentivizedWrapper.notifyAvailabilityChanged(adUnitId, true);
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
      Log.e(TAG, "onRewardedVideoLoadFailure "+errorCode);
      incentivizedWrapper.notifyAvailabilityChanged(adUnitId, false);
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
      Log.d(TAG, "onRewardedVideoStarted");
      // Clears any result left from an earlier video before this playback can complete.
      giveReward=false;
      notifyVideoStarted();
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
      Log.e(TAG, "onRewardedVideoPlaybackError "+errorCode);
      giveReward=false;
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
      Log.d(TAG, "onRewardedVideoClicked");
      incentivizedWrapper.notifyClicked(adUnitId);
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
      Log.d(TAG,"onRewardedVideoCompleted "+reward);
      // Not reported here; the value waits until onRewardedVideoClosed hands it to the wrapper.
      giveReward=reward.isSuccessful();
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
      if(shownRewardedPlacementId!=null) {
        Log.d(TAG,"onRewardedVideoClosed");
        // Reports the id stored by showIncentivized rather than the adUnitId given to this
        // callback.
        incentivizedWrapper.notifyClosed(shownRewardedPlacementId, giveReward);
        giveReward=false;
        shownRewardedPlacementId=null;
      }
    }

  };

  @Override
  protected void addWrappers() {
    // The wrapper fields are assigned here and used by every listener, so this must run before any
    // ad callback fires.
    wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
    wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
  }

  @Override
  public void cacheIncentivized(@NonNull final String incentivizedPlacementId) {
    // Returns before loading starts; the result reaches the wrapper through mRewardedAdListener.
    TPNEnvironment.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        MoPubRewardedVideos.loadRewardedVideo(incentivizedPlacementId);
      }
    });
  }

  @Override
  public void cacheInterstitial(final String interstitialPlacementId) {
    // A new listener per call captures the placement id, so each callback reports that id to the
    // wrapper.
    final MoPubInterstitial.InterstitialAdListener interstitialAdListener = new MoPubInterstitial.InterstitialAdListener() {
      @Override
      public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        Log.d(TAG,"onInterstitialLoaded");
        interstitialWrapper.notifyAvailabilityChanged(interstitialPlacementId, true);
      }

      @Override
      public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        Log.e(TAG, "onInterstitialFailed -- MoPubInterstitial: " + interstitialPlacementId + " MoPubErrorCode: " + errorCode);
        interstitialWrapper.notifyAvailabilityChanged(interstitialPlacementId, false);
      }

      @Override
      public void onInterstitialShown(MoPubInterstitial interstitial) {
        Log.d(TAG,"onInterstitialShown");
      }

      @Override
      public void onInterstitialClicked(MoPubInterstitial interstitial) {
        Log.d(TAG,"onInterstitialClicked");
        interstitialWrapper.notifyClicked();
      }

      @Override
      public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        Log.d(TAG, "onInterstitialDismissed");
        interstitialWrapper.notifyClosed(interstitialPlacementId);
      }
    };
    TPNEnvironment.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The ad is bound to whatever activity TPNEnvironment holds at this moment.
        MoPubInterstitial interstitialAd=new MoPubInterstitial(TPNEnvironment.getActivity(), interstitialPlacementId);
        interstitialAd.setInterstitialAdListener(interstitialAdListener);
        interstitialAd.load();
        // Replaces any earlier interstitial cached for the same placement, and destroys it.
        MoPubInterstitial earlierAd=interstitialAds.put(interstitialPlacementId, interstitialAd);
        if(earlierAd!=null) earlierAd.destroy();
      }
    });
  }

  @Override
  public boolean hasInterstitialReady(String placementId) {
    // False for an unknown placement, and also right after cacheInterstitial, because the map
    // entry is only added once the posted UI-thread task runs.
    MoPubInterstitial interstitial=interstitialAds.get(placementId);
    if(interstitial==null) return false;
    return interstitial.isReady();
  }

  @Override
  protected void init(Bundle data) {
    // The value is used as the ad unit id in the SDK configuration.
    final String validPlacementId=data.getString("validPlacementId");

    interstitialAds=new HashMap<>();
    MoPubRewardedVideos.setRewardedVideoListener(mRewardedAdListener);
    TPNEnvironment.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        SdkConfiguration config = new SdkConfiguration.Builder(validPlacementId).build();
        MoPub.initializeSdk(TPNEnvironment.getActivity(), config, new SdkInitializationListener() {
          @Override
          public void onInitializationFinished() {
            Log.d("TPNMopub","Mopub initialized!");
            // Consent is revoked each time initialization finishes.
            MoPub.getPersonalInformationManager().revokeConsent();
          }
        });
      }
    });
  }

  @Override
  public void showIncentivized(@NonNull String incentivizedPlacementId) {
    giveReward=false;
    if(MoPubRewardedVideos.hasRewardedVideo(incentivizedPlacementId)){
      shownRewardedPlacementId=incentivizedPlacementId;
      MoPubRewardedVideos.showRewardedVideo(incentivizedPlacementId);
    }else{
      // With nothing loaded, the wrapper gets an immediate close with no reward, and
      // shownRewardedPlacementId is left unchanged.
      incentivizedWrapper.notifyClosed(incentivizedPlacementId, false);
    }
  }

  @Override
  public void showInterstitial(String interstitialPlacementId) {
    if(hasInterstitialReady(interstitialPlacementId)){
      interstitialAds.get(interstitialPlacementId).show();
    }else{
      // Reports a close even though nothing was shown.
      interstitialWrapper.notifyClosed(interstitialPlacementId);
    }
  }
}
