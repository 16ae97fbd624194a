// Stand-in for AdZone's AdRequest: one ad, loaded at once; Show plays it through (expanded, shown,
// clicked, reward for a rewarded request, collapsed) on the main looper.
package com.fractionalmedia.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
	public enum AdZoneAdRequestState { LOADING, READYTOSHOW, SHOWN }

	private final AdRequestListener listener;
	private AdZoneAdRequestState state = AdZoneAdRequestState.LOADING;

	AdRequest(AdRequestListener listener) {
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(() -> {
			state = AdZoneAdRequestState.READYTOSHOW;
			listener.OnLoaded(this);
		});
	}

	public AdZoneAdRequestState getAdRequestState() {
		return state;
	}

	public void Show() {
		if (state != AdZoneAdRequestState.READYTOSHOW) {
			listener.OnShowFailed(this, new AdZoneError());
			return;
		}
		state = AdZoneAdRequestState.SHOWN;
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.OnExpanded(this);
			listener.OnShown(this);
			listener.OnClicked(this);
			if (listener instanceof RewardedAdRequestListener) {
				((RewardedAdRequestListener) listener).shouldRewardUser();
			}
			listener.OnCollapsed(this);
		});
	}
}
