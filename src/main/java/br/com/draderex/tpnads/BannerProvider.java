package br.com.draderex.tpnads;

import android.support.annotation.NonNull;
import android.view.View;

/** Makes the banner view for a location; BannerHelper calls it on the UI thread. */
public interface BannerProvider {
	/**
	 * Takes a non-null location and returns the view made for it.
	 */
	View prepareBannerView(@NonNull String location);
}
