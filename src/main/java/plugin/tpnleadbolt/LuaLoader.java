/*
 * Connects the AppTracker ad SDK to the TPN interstitial interface. init reads appId and, on the
 * UI thread, registers LeadboltListener and starts a session with auto-caching. The cache and show
 * calls pass the screen name on as the placement. LeadboltListener reports SDK events back through
 * interstitialWrapper, which addWrappers creates.
 */
package plugin.tpnleadbolt;

import android.app.Activity;
import android.os.Bundle;

import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.track.AppTracker;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork {

	private InterstitialWrapper interstitialWrapper;
	private String appId;

	@Override
	protected void addWrappers() {
		// The wrapper is kept in a field because every listener callback reports through it.
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
	}
	
	@Override
	public void cacheInterstitial(final String screen) {
		TPNEnvironment.runOnUiThread(new Runnable() {
			public void run() {
				Activity activity = TPNEnvironment.getActivity();
				AppTracker.loadModuleToCache(activity, screen);
			}
		});
	}

	@Override
	public boolean hasInterstitialReady(String screen) {
		return AppTracker.isAdReady(screen);
	}

	@Override
	protected void init(Bundle opt) {
		appId = opt.getString("appId");
		
		TPNEnvironment.runOnUiThread(new Runnable() {
			public void run() {
				// Register the ad callbacks, then start the session
				AppTracker.setModuleListener(new LeadboltListener());
				AppTracker.startSession(TPNEnvironment.getActivity(), appId, AppTracker.ENABLE_AUTO_CACHE);
			}
		});

	}

	@Override
	public void showInterstitial(String screen) {
		// When nothing is cached for the screen, nothing is shown and no event is sent.
		if(hasInterstitialReady(screen)){
			Activity activity = TPNEnvironment.getActivity();
			AppTracker.loadModule(activity, screen);
		}
	}
	
	/**
	 * Listener for the Leadbolt callbacks.
	 *
	 */
	class LeadboltListener implements AppModuleListener{

		@Override
		public void onMediaFinished(boolean viewCompleted) {}

		@Override
		public void onModuleCached(String placement) {
			interstitialWrapper.notifyInterstitialLoaded(true, placement);
		}

		@Override
		public void onModuleClicked(String placement) {
			interstitialWrapper.notifyClicked();
		}

		@Override
		public void onModuleClosed(String placement) {
			interstitialWrapper.notifyInterstitialClosed();
		}

		@Override
		public void onModuleFailed(String placement, String error, boolean isCache) {
			// A failure while caching reports a failed load for that placement; a failure at
			// display time is reported as a close instead.
			if(isCache){
				interstitialWrapper.notifyInterstitialLoaded(false, placement);
			}else{
				interstitialWrapper.notifyInterstitialClosed();
			}
		}

		@Override
		public void onModuleLoaded(String placement) {}
		
	}

}
