// Stand-in for Facebook's AppLinkData: the deferred app link the server holds for this install
// (none unless a test puts one in deferredLink), handed to the completion handler at once.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	public static volatile Uri deferredLink;

	private final Uri targetUri;

	private AppLinkData(Uri targetUri) {
		this.targetUri = targetUri;
	}

	public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
		Uri link = deferredLink;
		// Runs synchronously here, unlike Facebook's background fetch.
		handler.onDeferredAppLinkDataFetched(link != null ? new AppLinkData(link) : null);
	}

	public Uri getTargetUri() {
		return targetUri;
	}
}
