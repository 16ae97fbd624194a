// Stand-in for Play services' AppInviteReferral: the deep link of an invitation intent is its data URI.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {
	public static String getDeepLink(Intent intent) {
		return intent.getDataString();
	}
}
