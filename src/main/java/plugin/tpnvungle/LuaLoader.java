/*
 * Connects the `VunglePub` ad SDK to the TPN interstitial and incentivized wrappers. `init` reads
 * the app id and placement ids from the bundle, then initializes the SDK on the UI thread and
 * installs one event listener. Cache and show requests pass placement ids straight to `VunglePub`.
 * SDK events come back through `VungleEventListener`, which sends each to the incentivized wrapper
 * if the placement was ever passed to `cacheIncentivized`, and otherwise to the interstitial
 * wrapper. The lifecycle and ad methods rely on `init` having set `vunglePub`.
 */
package plugin.tpnvungle;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.HashSet;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork
{
	private InterstitialWrapper interstitialWrapper;
	private IncentivizedWrapper incentivizedWrapper;

	private VunglePub vunglePub;
	/**
	 * Holds placements passed to `cacheIncentivized`. Nothing removes entries, so once a placement
	 * is added, all of its later events go to the incentivized wrapper.
	 */
	private HashSet<String> incentivizedPlacements = new HashSet<String>();


	@Override protected void addWrappers() {
		// Assigning inside `add` keeps each field pointing at the same object registered in
		// `wrappers`.
		wrappers.add( interstitialWrapper = new InterstitialWrapper(this) );
		wrappers.add( incentivizedWrapper = new IncentivizedWrapper(this) );
	}



	@Override public void onResume()
	{
		vunglePub.onResume();
	}

	@Override public void onStart()
	{
	}

	@Override public void onStop()
	{
	}

	@Override public void onPause()
	{
		vunglePub.onPause();
	}

	@Override public void onCreate()
	{
	}


	@Override protected void init(Bundle bundle)
	{
		// The instance is taken on the calling thread, so other methods can reach it before the
		// posted initialization has run.
		vunglePub = VunglePub.getInstance();

		final String appId = bundle.getString( "appId" );
		// A missing `appId` or `placementIds` key throws before any UI-thread work is posted.
		if (appId == null)
			throw new RuntimeException( "appId must not be null" );

		final ArrayList<String> placementIds = bundle.getStringArrayList( "placementIds" );
		if (placementIds == null)
			throw new RuntimeException( "placementIds must not be null" );

		// SDK initialization and listener registration run later on the UI thread, so `init`
		// returns before either happens.
		TPNEnvironment.runOnUiThread( new Runnable() {
				@Override public void run()
				{
					vunglePub.init(
						TPNEnvironment.getActivity(), appId,
						placementIds.toArray( new String[0] ),
						new VungleInitListener() {
							@Override public void onSuccess() {}
							@Override public void onFailure(Throwable e) {}
						} );

					// Replaces any listeners already registered with a single new instance.
					vunglePub.clearAndSetEventListeners( new VungleEventListener() );
				}
			} );
	}


	@Override public boolean hasInterstitialReady(String placementId)
	{
		return vunglePub.isAdPlayable( placementId );
	}


	@Override public void cacheInterstitial(String placementId)
	{
		// An ad that is already playable is reported as available at once. Otherwise the load
		// result arrives later through `onAdAvailabilityUpdate`.
		if (vunglePub.isAdPlayable( placementId ))
			interstitialWrapper.notifyAvailabilityChanged( placementId, true );
		else
			vunglePub.loadAd( placementId );
	}


	@Override public void cacheIncentivized(@NonNull String placementId)
	{
		// The placement is recorded before loading, so the availability event from this load is
		// routed to the incentivized wrapper.
		incentivizedPlacements.add( placementId );

		if (vunglePub.isAdPlayable( placementId ))
			incentivizedWrapper.notifyAvailabilityChanged( placementId, true );
		else
			vunglePub.loadAd( placementId );
	}


	@Override public void showInterstitial(String placementId)
	{
		vunglePub.playAd( placementId, null );
	}


	@Override public void showIncentivized(@NonNull String placementId)
	{
		vunglePub.playAd( placementId, null );
	}



	private class VungleEventListener implements VungleAdEventListener
	{
		@Override public void onAdEnd(@NonNull String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked)
		{
			// A call-to-action click is reported before the close. `notifyVideoEnded` then runs
			// for both kinds of ad.
			if (incentivizedPlacements.contains( placementId ))
			{
				if (wasCallToActionClicked)
					incentivizedWrapper.notifyClicked( placementId );

				incentivizedWrapper.notifyClosed( placementId, wasSuccessfulView );
			}
			else
			{
				if (wasCallToActionClicked)
					interstitialWrapper.notifyClicked();

				interstitialWrapper.notifyClosed( placementId );
			}

			notifyVideoEnded();
		}

		@Override public void onAdStart(@NonNull String placementId)
		{
			notifyVideoStarted();
		}


		@Override public void onAdAvailabilityUpdate(@NonNull String placementId, boolean isAdAvailable)
		{
			if (incentivizedPlacements.contains( placementId ))
				incentivizedWrapper.notifyAvailabilityChanged( placementId, isAdAvailable );
			else
				interstitialWrapper.notifyAvailabilityChanged( placementId, isAdAvailable );
		}

		@Override public void onUnableToPlayAd(@NonNull String placementId, String reason)
		{
			// A failed play counts as a failure for incentivized placements and as a close for
			// interstitial ones.
			if (incentivizedPlacements.contains( placementId ))
				incentivizedWrapper.notifyFailed( placementId );
			else
				interstitialWrapper.notifyClosed( placementId );
		}
	}
}
