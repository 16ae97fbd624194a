// Stand-in for Play services' AppInviteApi: the app was opened through an invitation when the
// activity's intent carries a link (its data URI).
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

public class AppInviteApi {
	AppInviteApi() {
	}

	/**
	 * Ignores autoLaunchDeepLink, which in Play services opens the link.
	 */
	public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink) {
		final Intent intent = activity.getIntent();
		return new PendingResult<>(Tasks.call(() -> intent != null && intent.getData() != null
				? new AppInviteInvitationResult(new Status(0, null), intent)
				: new AppInviteInvitationResult(new Status(13, "No invitation"), null)));
	}
}
