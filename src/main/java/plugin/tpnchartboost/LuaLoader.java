/*
 * Adapts the Chartboost SDK to the TPN ad interfaces for interstitials, rewarded videos and a
 * more-apps screen. init starts the SDK on the UI thread. Cache requests made before that are held
 * in queuedRunnables by runAfterInit and replayed once initCalled is set; later requests go
 * straight to the UI thread. Activity lifecycle calls are forwarded to Chartboost one for one. SDK
 * results come back through the delegate field, which turns them into notifications on the three
 * wrappers made in addWrappers, using giveReward and shouldNotifyVideoEnded to carry state from a
 * display or completion callback to the matching dismiss callback.
 */
package plugin.tpnchartboost;

import android.os.Bundle;

import br.com.draderex.tpnads.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.MoreGamesWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnads.TPNMoreGamesNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.ArrayList;

import org.love2d.android.GameActivity;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork,
																				TPNIncentivizedInterstitialNetwork, TPNMoreGamesNetwork {
	/**
	 * Assigned in addWrappers; showInterstitial and the delegate report through these three
	 * wrappers.
	 */
	private 	InterstitialWrapper 							interstitialWrapper;
	private IncentivizedInterstitialWrapper 	incentivizedInterstitialWrapper;
	private MoreGamesWrapper 									moreGamesWrapper;
	
	/**
	 * Written and read under the object lock with queuedRunnables, except in
	 * hasIncentivizedInterstitialReady, which reads it unlocked and answers false until init has
	 * run.
	 */
	private boolean 	initCalled = false;
	/**
	 * Set when a rewarded video completes, then reported and cleared by the next rewarded-video
	 * dismiss, so a dismiss without completion reports no reward.
	 */
	private boolean   giveReward = false;
	/**
	 * Raised by willDisplayVideo, so only a dismiss that followed a video start sends
	 * notifyVideoEnded, keeping start and end events paired.
	 */
	private boolean shouldNotifyVideoEnded = false;
	
	/**
	 * Holds cache requests made before init; it is drained once inside init and then left empty.
	 */
	private ArrayList<Runnable> queuedRunnables = new ArrayList<Runnable>();
	
	/**
	 * Synchronized so the initCalled check and the add are atomic against the drain in init.
	 * Before init, two cacheInterstitial calls, for example, are stored and later replayed in call
	 * order.
	 */
	private synchronized void runAfterInit(Runnable runnable){
		if (initCalled) 
			TPNEnvironment.runOnUiThread(runnable);
		else 
			queuedRunnables.add(runnable);
	}
	
	@Override
	protected void addWrappers() {
		wrappers.add(moreGamesWrapper = new MoreGamesWrapper(this));
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
		wrappers.add(incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this));
	}
	
	@Override
	protected void backKeyPressed() {
		Chartboost.onBackPressed();
	}

	/**
	 * Uses the fixed location "RewardedVideo", the same string checked in
	 * hasIncentivizedInterstitialReady and shown in showIncentivizedInterstitial, so all three
	 * must keep it.
	 */
	@Override
	public void cacheIncentivizedInterstitial() {
		runAfterInit(new Runnable(){
			public void run() {
				Chartboost.cacheRewardedVideo("RewardedVideo");					
			}
		});
	}

	@Override
	public void cacheInterstitial(final String screen) {
		runAfterInit(new Runnable(){
			public void run() {
				Chartboost.cacheInterstitial(screen);					
			}
		});
	}

	/**
	 * Not routed through runAfterInit, so it is posted to the UI thread at once, even before init
	 * has started the SDK.
	 */
	@Override
	public void enableMoreGamesCache() {
		TPNEnvironment.runOnUiThread(new Runnable(){
			public void run() {
					Chartboost.cacheMoreApps("MoreApps");
			}
		});
	}

	@Override
	public boolean hasIncentivizedInterstitialReady() {
		return initCalled && Chartboost.hasRewardedVideo("RewardedVideo");
	}

	@Override
	public boolean hasInterstitialReady(String screen) {
			return Chartboost.hasInterstitial(screen);
	}

	/**
	 * Bundle.getString returns null for a missing appId or appSignature key, and that null is
	 * passed to startWithAppId unchanged.
	 */
	@Override
	protected void init(Bundle params) {
		final String appId = params.getString("appId");
		final String appSig = params.getString("appSignature");
		
		// Order matters: the delegate is set before onCreate and onStart so no early callback is
		// lost, and initCalled is set before the queue is drained so anything queued during the
		// drain is posted to the UI thread instead of joining the list being drained.
		TPNEnvironment.runOnUiThread(new Runnable(){
			public void run() {
				GameActivity activity = TPNEnvironment.getActivity();
				Chartboost.restrictDataCollection(activity, true);
				Chartboost.startWithAppId(activity, appId,appSig);
				Chartboost.setDelegate(delegate);
				Chartboost.onCreate(activity);
				Chartboost.onStart(activity);
				Chartboost.setShouldDisplayLoadingViewForMoreApps(true);
				Chartboost.setShouldHideSystemUI(false);
				// Same lock as runAfterInit, so no call is queued between the drain and the clear.
				synchronized (LuaLoader.this) {
					initCalled = true;
					for (Runnable runnable : queuedRunnables) 
						runnable.run();
					queuedRunnables.clear();
				}
			}
		});
	}

	@Override
	public void onCreate() {
		Chartboost.onCreate(TPNEnvironment.getActivity());		
	}
	
	@Override
	public void onDestroy() {
		Chartboost.onDestroy(TPNEnvironment.getActivity());
	}
	
	@Override
	public void onPause() {
		Chartboost.onPause(TPNEnvironment.getActivity());
	}
	
	@Override
	public void onResume() {
		Chartboost.onResume(TPNEnvironment.getActivity());		
	}

	@Override
	public void onStart() {
		Chartboost.onStart(TPNEnvironment.getActivity());		
	}

	@Override
	public void onStop() {
		Chartboost.onStop(TPNEnvironment.getActivity());		
	}

	@Override
	public void showIncentivizedInterstitial() {
		Chartboost.showRewardedVideo("RewardedVideo");			
	}

	/**
	 * When nothing is cached for screen, the wrapper still gets the close event it would get after
	 * a shown ad.
	 */
	@Override
	public void showInterstitial(final String screen) {
		TPNEnvironment.runOnUiThread(new Runnable(){
			public void run() {
				if (Chartboost.hasInterstitial(screen))
					Chartboost.showInterstitial(screen);
				else 
					interstitialWrapper.notifyInterstitialClosed();
			}
		});
	}

	@Override
	public void showMoreGames() {
		TPNEnvironment.runOnUiThread(new Runnable(){
			public void run() {
					Chartboost.showMoreApps("MoreApps");			
			}
		});	
	}
	
	// ======== Callbacks ============
	
		private ChartboostDelegate delegate = new ChartboostDelegate() {
			// The request and display hooks below all answer true, so the SDK is never vetoed
			// here.
			@Override
			public boolean shouldRequestInterstitial(String location) {
				return true;
			}
			
			@Override
			public boolean shouldDisplayInterstitial(String location) {
				return true;
			}
			
			@Override
			public boolean shouldRequestMoreApps(String location) {
				return true;
			}
	
			@Override
			public boolean shouldDisplayMoreApps(String location) {
				return true;
			}
			
			@Override
			public void willDisplayVideo(String location) {
				notifyVideoStarted();
				shouldNotifyVideoEnded = true;
			}
			
			@Override
			public void didFailToRecordClick(String uri, CBError.CBClickError error) {
			}
			
			@Override
			public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
				moreGamesWrapper.notifyMoreGamesFailed();
			}
			
			@Override
			public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
				interstitialWrapper.notifyInterstitialLoaded(false);
			}
			
			@Override
			public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
				incentivizedInterstitialWrapper.notifyLoaded(false);
			}
			
			@Override
			public void didDismissMoreApps(String location) {
				moreGamesWrapper.notifyMoreGamesClosed();
			}
			
			// Sends notifyVideoEnded only when willDisplayVideo ran first, then clears the flag so
			// a later non-video dismiss does not repeat it.
			@Override
			public void didDismissInterstitial(String location) {
				interstitialWrapper.notifyInterstitialClosed();
				if (shouldNotifyVideoEnded)
					notifyVideoEnded();
				shouldNotifyVideoEnded = false;
			}
			
			// Reports whether a reward was earned and then resets it: complete then dismiss gives
			// notifyClosed(true), while a dismiss after skipping gives notifyClosed(false).
			@Override
			public void didDismissRewardedVideo(String location) {
				incentivizedInterstitialWrapper.notifyClosed(giveReward);
				giveReward = false;
				if (shouldNotifyVideoEnded)
					notifyVideoEnded();
				shouldNotifyVideoEnded = false;
			}
			
			@Override
			public void didDisplayMoreApps(String location) {
			}
			
			@Override
			public void didDisplayInterstitial(String location) {
			}
			
			@Override
			public void didClickInterstitial(String location) {
				interstitialWrapper.notifyClicked();
			}
			
			@Override
			public void didClickRewardedVideo(String location) {
				incentivizedInterstitialWrapper.notifyClicked();
			}
			
			@Override
			public void didCacheMoreApps(String location) {
			}
			
			@Override
			public void didCacheRewardedVideo(String location) {
				incentivizedInterstitialWrapper.notifyLoaded(true);
			}
			
			// Only this success path passes location; the failure path calls
			// notifyInterstitialLoaded with false alone.
			@Override
			public void didCacheInterstitial(String location) {
				interstitialWrapper.notifyInterstitialLoaded(true, location);
			}
	
			// The reward amount is not used; only the fact of completion is kept for the dismiss
			// callback.
			@Override
			public void didCompleteRewardedVideo(String location, int reward) {
				giveReward = true;
			}
			
		};

}
