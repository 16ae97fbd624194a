// Stand-in for Facebook's GameRequestDialog: the request goes to the recipients it names.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
	public static class Result {
		private final String requestId;
		private final List<String> recipients;

		Result(String requestId, List<String> recipients) {
			this.requestId = requestId;
			this.recipients = recipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}
	}

	public GameRequestDialog(Activity activity) {
		super(activity, 64213);
	}

	@Override
	protected Intent answer(GameRequestContent content) {
		// Echoes the content's recipients with a time-based id; the real dialog reports the
		// server's request id and the friends the user picked.
		return new Intent().putExtra("requestId", String.valueOf(System.currentTimeMillis()))
				.putStringArrayListExtra("recipients", new ArrayList<>(content.getRecipients()));
	}

	@Override
	protected Result result(Intent data) {
		return new Result(data.getStringExtra("requestId"), data.getStringArrayListExtra("recipients"));
	}
}
