// Stand-in for AdZone's InitializationListener: hears how AdZone.Start ended.
package com.fractionalmedia.sdk;

public interface InitializationListener {
	void onFailure(AdZoneError error);

	void onSuccess();
}
