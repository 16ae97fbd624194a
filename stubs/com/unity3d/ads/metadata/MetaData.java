// Stand-in for Unity Ads' MetaData: settings (such as consent) handed to the SDK on commit.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
	public MetaData(Context context) {
	}

	public boolean set(String key, Object value) {
		return true;
	}

	/**
	 * Does nothing here; Unity Ads passes the settings to its SDK.
	 */
	public void commit() {
	}
}
