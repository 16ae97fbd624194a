// Stand-in for Facebook's AppInviteDialog: shows when available (a test may clear it); the
// invite completes.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {
	public static volatile boolean available = true;

	public static class Result {
		private final Bundle data;

		Result(Bundle data) {
			this.data = data;
		}

		public Bundle getData() {
			return data;
		}
	}

	public AppInviteDialog(Activity activity) {
		super(activity, 64211);
	}

	/**
	 * A test flag here; Facebook's checks what the device supports.
	 */
	public static boolean canShow() {
		return available;
	}

	@Override
	protected Intent answer(AppInviteContent content) {
		return new Intent().putExtra("didComplete", true);
	}

	@Override
	protected Result result(Intent data) {
		return new Result(data.getExtras());
	}
}
