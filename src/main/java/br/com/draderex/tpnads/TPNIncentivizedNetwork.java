package br.com.draderex.tpnads;

import android.support.annotation.NonNull;

/** A network that serves rewarded ads, by location. */
public interface TPNIncentivizedNetwork {
	/**
	 * The location names which placement to load and is never null.
	 */
	void cacheIncentivized(@NonNull String location);

	void showIncentivized(@NonNull String location);
}
