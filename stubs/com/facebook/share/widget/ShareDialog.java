// Stand-in for Facebook's ShareDialog: the link is posted; the result has the post's id.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends FacebookDialogBase<ShareLinkContent, Sharer.Result> {
	public ShareDialog(Activity activity) {
		super(activity, 64207);
	}

	@Override
	protected Intent answer(ShareLinkContent content) {
		// Nothing is posted here; the id is made up.
		return new Intent().putExtra("postId", "1000_" + System.currentTimeMillis());
	}

	@Override
	protected Sharer.Result result(Intent data) {
		return new Sharer.Result(data.getStringExtra("postId"));
	}
}
