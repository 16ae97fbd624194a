/*
 * Connects the MediaBrix SDK to the TPN ad-network interface, with one interstitial zone and one
 * incentivized zone taken from the init parameters. Cache calls ask the SDK to load a zone, and
 * the SDK answers through the inner listener. The listener sends an id equal to interstitialZone
 * to the interstitial wrapper and every other id to the incentivized wrapper, and it sets the
 * readiness flags that the show methods check and clear. A reward confirmation is kept in a field
 * until the next incentivized close. The zones and appId are set only by init, so init must run
 * before any cache, show or resume.
 */
package plugin.tpnmediabrix;

import android.os.Bundle;

import br.com.draderex.tpnads.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;

public class LuaLoader extends TPNAdNetwork
        implements TPNIncentivizedInterstitialNetwork, TPNInterstitialNetwork {

    /**
     * Created in addWrappers and used by the listener to pass SDK events on to the TPN layer.
     */
    private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;
    private InterstitialWrapper interstitialWrapper;
    /**
     * Only interstitialZone is compared by the listener, so this value is loaded and shown but
     * never matched.
     */
    private String incentivizedZone;
    private String interstitialZone;
    private String appId;
    /**
     * Set true by onAdReady for the matching zone and cleared when a show is issued, so each
     * loaded ad passes the ready check once.
     */
    private boolean hasInterstitial;
    private boolean hasIncentivized;
    /**
     * Set by any reward confirmation, read by the next incentivized close, then reset.
     */
    private boolean rewardConfirmed;

    @Override
    protected void addWrappers() {
        // The assignment inside add keeps a field reference to each wrapper while also registering
        // it.
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedInterstitialWrapper= new IncentivizedInterstitialWrapper(this));
    }

    @Override
    public void cacheIncentivizedInterstitial() {
        // Called directly, with no post to the UI thread as in cacheInterstitial.
        MediabrixAPI.getInstance().load(TPNEnvironment.getActivity(), incentivizedZone);
    }

    @Override
    public void cacheInterstitial(final String zone) {
        TPNEnvironment.runOnUiThread(new Runnable() {
            public void run() {
                // The configured interstitialZone is loaded, not the zone argument.
                MediabrixAPI.getInstance().load(TPNEnvironment.getActivity(), interstitialZone);
            }
        });
    }

    @Override
    public boolean hasIncentivizedInterstitialReady() {
        return hasIncentivized;
    }

    @Override
    public boolean hasInterstitialReady(String zone) {
        // A single flag answers for every zone argument.
        return hasInterstitial;
    }

    @Override
    protected void init(Bundle parameters) {
        appId = parameters.getString("appId");
        interstitialZone = parameters.getString("interstitialZone");
        incentivizedZone = parameters.getString("incentivizedZone");
        // Both flags start false, so nothing counts as ready until the SDK reports onAdReady.
        hasInterstitial = hasIncentivized = false;

        MediabrixAPI.getInstance().initialize(TPNEnvironment.getActivity(),
                "https://mobile.mediabrix.com/v2/manifest/", appId, new MediaBrixEventListener());
        MediabrixAPI.getInstance().onResume(TPNEnvironment.getActivity());
    }

    @Override
    public void onDestroy() {
        MediabrixAPI.getInstance().onDestroy(TPNEnvironment.getActivity());
        super.onDestroy();
    }

    @Override
    public void onPause() {
        MediabrixAPI.getInstance().onPause(TPNEnvironment.getActivity());
        super.onPause();
    }

    @Override
    public void onResume() {
        MediabrixAPI.getInstance().onResume(TPNEnvironment.getActivity());
        // Each resume initializes the SDK again with a new listener, using the appId stored by
        // init.
        MediabrixAPI.getInstance().initialize(TPNEnvironment.getActivity(),
                "https://mobile.mediabrix.com/v2/manifest/", appId, new MediaBrixEventListener());
        super.onResume();
    }

    @Override
    public void showIncentivizedInterstitial() {
        if (hasIncentivizedInterstitialReady()) {
            MediabrixAPI.getInstance().show(TPNEnvironment.getActivity(), incentivizedZone);
            // Cleared only after a show is issued; if the flag was false, the call does nothing.
            hasIncentivized = false;
        }
    }

    @Override
    public void showInterstitial(final String zone) {

        if (hasInterstitialReady(zone)) {
            // The flag is cleared before the show is posted, so a second call made before it runs
            // does not pass the check.
            hasInterstitial = false;
            TPNEnvironment.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    MediabrixAPI.getInstance().show(TPNEnvironment.getActivity(), interstitialZone);
                }

            });
        }
    }

    private class MediaBrixEventListener implements IAdEventsListener {
        @Override
        public void onAdClicked(String zid) {
            if (zid.equals(interstitialZone)) {
                interstitialWrapper.notifyClicked();
            } else {
                incentivizedInterstitialWrapper.notifyClicked();
            }
        }

        @Override
        public void onAdClosed(String zid) {
            if (zid.equals(interstitialZone)) {
                interstitialWrapper.notifyInterstitialClosed();
            } else {
                // The reward is given only if the SDK confirmed it before the close.
                incentivizedInterstitialWrapper.notifyClosed(rewardConfirmed);
                // Reset so that one ad's confirmation does not carry over to a later incentivized
                // close.
                rewardConfirmed = false;
            }
        }

        @Override
        public void onAdReady(String zid) {
            if (zid.equals(interstitialZone)) {
                interstitialWrapper.notifyInterstitialLoaded(true);
                // A later showInterstitial is allowed only once this is true.
                hasInterstitial = true;
            } else {
                incentivizedInterstitialWrapper.notifyLoaded(true);
                hasIncentivized = true;
            }
        }

        @Override
        public void onAdRewardConfirmation(String zid) {
            // The zid is not checked, so a confirmation for any zone counts for the next
            // incentivized close.
            rewardConfirmed = true;
        }

        @Override
        public void onAdShown(String zid) {

        }

        @Override
        public void onAdUnavailable(String zid) {
            if (zid.equals(interstitialZone)) {
                // The readiness flags are not cleared here, so a zone marked ready before stays
                // marked ready.
                interstitialWrapper.notifyInterstitialInvalidated();
            } else {
                incentivizedInterstitialWrapper.notifyInvalidated();
            }
        }

        @Override
        public void onStarted(String status) {

        }

    }

}
