// Stand-in for MoPub's SdkInitializationListener: hears that the SDK finished starting.
package com.mopub.common;

public interface SdkInitializationListener {
	void onInitializationFinished();
}
