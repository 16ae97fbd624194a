// Stand-in for Play services' AppInviteInvitationResult: the status and, on success, the invitation's intent.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class AppInviteInvitationResult {
	private final Status status;
	private final Intent invitationIntent;

	AppInviteInvitationResult(Status status, Intent invitationIntent) {
		this.status = status;
		this.invitationIntent = invitationIntent;
	}

	public Status getStatus() {
		return status;
	}

	public Intent getInvitationIntent() {
		return invitationIntent;
	}
}
