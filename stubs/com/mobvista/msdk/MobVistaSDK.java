// Stand-in for Mobvista's MobVistaSDK: takes the app's id and key and the privacy settings.
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
	public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
		Map<String, String> map = new HashMap<>();
		map.put(appId, appKey);
		return map;
	}

	public void setUserPrivateInfoType(Context context, String key, int status) {
	}

	public void init(Map<String, String> configuration, Context context) {
	}
}
