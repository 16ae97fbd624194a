// Stand-in for Leadbolt's AppModuleListener: hears a placement's caching, showing, clicks and close.
package com.apptracker.android.listener;

public interface AppModuleListener {
	void onMediaFinished(boolean viewCompleted);

	void onModuleCached(String placement);

	void onModuleClicked(String placement);

	void onModuleClosed(String placement);

	void onModuleFailed(String placement, String error, boolean isCache);

	void onModuleLoaded(String placement);
}
