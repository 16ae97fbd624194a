// Stand-in for Play services' GoogleApiAvailability: Play services are always present and current here.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		// Fixed SUCCESS here; the real one checks the device.
		return ConnectionResult.SUCCESS;
	}
}
