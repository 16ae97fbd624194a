// Stand-in for Facebook's ShareLinkContent: a link to share.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
	public static class Builder {
		/**
		 * The URL is ignored here; Facebook's content keeps it.
		 */
		public Builder setContentUrl(Uri contentUrl) {
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent();
		}
	}
}
