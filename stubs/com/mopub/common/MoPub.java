// Stand-in for MoPub's MoPub: starts the SDK at once (finished on the main looper).
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
	private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();

	public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
		new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
	}

	public static PersonalInfoManager getPersonalInformationManager() {
		return personalInfoManager;
	}
}
