/*
 * Connects the AdZone SDK to the TPN ad framework as one interstitial network and one rewarded
 * network. init reads the ad zone id maps and the rewarded screen name from the Bundle and starts
 * the SDK on the UI thread. Cache calls made before that point wait in a queue that onInit drains.
 * Each cache call builds an AdRequest on the UI thread and stores it per screen, and the request's
 * listener forwards load, click and close events to the wrappers. hasAd and showAd read those maps
 * under the object's lock, and showAd drops a request once used, so each show needs a fresh cache
 * call.
 */
package plugin.tpnadzone;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.fractionalmedia.sdk.AdRequest;
import com.fractionalmedia.sdk.AdRequestListener;
import com.fractionalmedia.sdk.AdZone;
import com.fractionalmedia.sdk.AdZoneError;
import com.fractionalmedia.sdk.InitializationListener;
import com.fractionalmedia.sdk.RewardedAdRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {

	/**
	 * Set in addWrappers and used by the request listeners to pass events back to the framework.
	 */
	private InterstitialWrapper interstitialWrapper;
	private IncentivizedWrapper incentivizedWrapper;

	/**
	 * Raw maps from screen name to ad zone id string, taken from the init Bundle.
	 */
	private HashMap interstitialIds;
	private HashMap incentivizedIds;

	/**
	 * The only screen used for rewarded ads; cacheIncentivized and showIncentivized key on it
	 * instead of their argument.
	 */
	private String incentivizedScreen;

	/**
	 * Latest request per screen, guarded by this object's lock because the UI thread writes it and
	 * callers read it.
	 */
	private HashMap<String, AdRequest> interstitialRequests = new HashMap<String, AdRequest>();
	private HashMap<String, AdRequest> incentivizedRequests = new HashMap<String, AdRequest>();

    /**
     * Queue of UI work waiting for SDK start; it becomes null once drained, and that null is what
     * marks the plugin as started.
     */
    private ArrayList<Runnable> afterInitRunnable = new ArrayList<Runnable>();

	/**
	 * A request that is still loading or has failed stays in the map but reports false here; only
	 * READYTOSHOW counts.
	 */
	private synchronized boolean hasAd(HashMap<String, AdRequest> map, String screenName) {
		AdRequest req = map.get(screenName);
		return req != null && req.getAdRequestState() == AdRequest.AdZoneAdRequestState.READYTOSHOW;
	}

    /**
     * Drains on the UI thread in insertion order under the lock, then nulls the list, so the later
     * calls that init can trigger find nothing left to run.
     */
    private void onInit() {
        TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (LuaLoader.this) {
                    if (afterInitRunnable != null) {
                        for (Runnable r : afterInitRunnable) {
                            r.run();
                        }
                        afterInitRunnable = null;
                    }
                }
            }
        });
    }

    /**
     * The lock ensures a task is either queued before the drain or posted directly after it, never
     * dropped. Example: cacheInterstitial before start is queued; called after start, it is posted
     * at once.
     */
    private void runOnUiThreadAfterInit(Runnable r) {
        synchronized (this) {
            if (afterInitRunnable != null) {
                afterInitRunnable.add(r);
            } else {
                TPNEnvironment.runOnUiThread(r);
            }
        }
    }

	/**
	 * The entry is removed on the calling thread at once while Show runs later on the UI thread,
	 * so hasAd turns false immediately. A missing request does nothing and sends no close event.
	 */
	private synchronized void showAd(HashMap<String, AdRequest> map, String screenName) {
		final AdRequest req = map.get(screenName);
		if (req != null) {
			TPNEnvironment.runOnUiThread(new Runnable() {
				public void run() {
					notifyVideoStarted();
                    req.Show();
				}
			});
			map.remove(screenName);
		}
	}

	@Override
	protected void addWrappers() {
		// Fields are assigned while registering so the listeners created later can reach the same
		// wrapper instances.
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
		wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
	}

	@Override
	public void cacheIncentivized(@NonNull String screenName) {
		// Both the screen and its id are read on the calling thread at call time; a screen absent
		// from incentivizedIds gives a null id.
		final String screen = incentivizedScreen;
		final String adZoneId = (String) incentivizedIds.get(screen);
		runOnUiThreadAfterInit(new Runnable() {
			public void run() {
				AdRequest request = AdZone.Rewarded(TPNEnvironment.getActivity().getApplicationContext(), adZoneId, new RewardedAdRequestListener() {

                    // Fresh per request, so a reward granted for an earlier ad never carries over;
                    // read when the ad collapses.
                    private boolean shouldReward = false;

					@Override
					public void OnClicked(AdRequest adRequest) {
                        incentivizedWrapper.notifyClicked(screen);
					}

					@Override
					public void OnCollapsed(AdRequest adRequest) {
						Log.d("TPAds", "AdZone incentivized closed.");
                        // The reward flag set by shouldRewardUser is reported here;
                        // notifyVideoEnded pairs with the notifyVideoStarted in showAd.
                        incentivizedWrapper.notifyClosed(screen, shouldReward);
                        notifyVideoEnded();
					}

					@Override
					public void OnExpanded(AdRequest adRequest) {
					}

					@Override
					public void OnFailed(AdRequest adRequest, AdZoneError adZoneError) {
						// A failed load only changes availability; the request remains in the map
						// but hasAd reports false for it.
						incentivizedWrapper.notifyAvailabilityChanged(screen, false);
					}

					@Override
					public void OnLoaded(AdRequest adRequest) {
						incentivizedWrapper.notifyAvailabilityChanged(screen, true);
					}

					@Override
					public void OnShowFailed(AdRequest adRequest, AdZoneError adZoneError) {
						Log.i("TPAds", "Attempt to display incentivized ad failed");
					}

					@Override
					public void OnShown(AdRequest adRequest) {
						Log.i("TPAds", "Incentivized ad is successfully displayed");
					}

					@Override
					public void shouldRewardUser() {
                        shouldReward = true;
					}
				});
				// Replaces any earlier request for this screen, so only the latest cached one can
				// be shown.
				// Same lock as hasAd and showAd, which read the map on the game thread.
				synchronized (LuaLoader.this) {
					incentivizedRequests.put(screen, request);
				}
			}
		});
	}

	@Override
	public void cacheInterstitial(final String screenName) {
		// The id is looked up on the calling thread, before the queued task runs.
		final String adZoneId = (String)interstitialIds.get(screenName);
		runOnUiThreadAfterInit(new Runnable() {
			public void run() {
                AdRequest request = AdZone.Interstitial(TPNEnvironment.getActivity().getApplicationContext(), adZoneId, new AdRequestListener() {
                    @Override
                    public void OnClicked(AdRequest adRequest) {
                        interstitialWrapper.notifyClicked();
                    }

                    @Override
                    public void OnCollapsed(AdRequest adRequest) {
                        // Only the close event carries the screen; notifyClicked takes no screen.
                        interstitialWrapper.notifyClosed(screenName);
                        notifyVideoEnded();
                    }

                    @Override
                    public void OnExpanded(AdRequest adRequest) {
                    }

                    @Override
                    public void OnFailed(AdRequest adRequest, AdZoneError adZoneError) {
                        Log.d("TPAds", "Failed to load interstitial for screen " + screenName + "with id " + adZoneId + ": " + adZoneError.toString());
                        interstitialWrapper.notifyAvailabilityChanged(screenName, false);
                    }

                    @Override
                    public void OnLoaded(AdRequest adRequest) {
                        interstitialWrapper.notifyAvailabilityChanged(screenName, true);
                    }

                    @Override
                    public void OnShowFailed(AdRequest adRequest, AdZoneError adZoneError) {
                        Log.i("TPAds", "Attempt to display interstitial ad failed");
                    }

                    @Override
                    public void OnShown(AdRequest adRequest) {
                        Log.i("TPAds", "Interstitial ad is successfully displayed");
                    }
                });
                // Overwrites any earlier request for the same screen.
                synchronized (LuaLoader.this) {
                    interstitialRequests.put(screenName, request);
                }
			}
		});

	}

	@Override
	public boolean hasInterstitialReady(String screenName) {
		return hasAd(interstitialRequests, screenName);
	}

	@Override
	protected void init(Bundle params) {
		// If any required value is missing, init throws before the SDK start is scheduled, so
		// queued cache tasks are never run.
		interstitialIds = (HashMap) params.getSerializable("interstitialIds");
		incentivizedIds = (HashMap) params.getSerializable("incentivizedIds");
		incentivizedScreen = params.getString("incentivizedScreen");

        if (interstitialIds == null)
            throw new NullPointerException("Missing interstitialIds");

        if (incentivizedIds == null)
            throw new NullPointerException("Missing incentivizedIds");

		if (incentivizedScreen == null)
			throw new NullPointerException("Missing incentivizedScreen");

		TPNEnvironment.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both outcomes call onInit, so a failed start still releases the queued cache
				// tasks.
				AdZone.Start(TPNEnvironment.getActivity().getApplication(), new InitializationListener() {
					@Override
					public void onFailure(AdZoneError adZoneError) {
						Log.d("TPAds", "AdZone init failure: " + adZoneError.toString());
                        onInit();
					}

					@Override
					public void onSuccess() {
						Log.d("TPAds", "AdZone initialized successfully.");
                        onInit();
					}
				}, null);

                // Called right after Start as well, so whichever onInit post runs first drains the
                // queue, whether or not the listener has fired.
                onInit();
			}
		});
	}

	@Override
	public void showIncentivized(@NonNull String screenName) {
		// Looks up incentivizedScreen, matching the key that cacheIncentivized stored under.
		showAd(incentivizedRequests, incentivizedScreen);
	}

	@Override
	public void showInterstitial(String screenName) {
		showAd(interstitialRequests, screenName);
	}


}
