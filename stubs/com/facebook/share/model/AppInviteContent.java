// Stand-in for Facebook's AppInviteContent: an app link to invite friends to.
package com.facebook.share.model;

public class AppInviteContent {
	public static class Builder {
		/**
		 * Both URLs are ignored here; Facebook's content keeps them.
		 */
		public Builder setApplinkUrl(String applinkUrl) {
			return this;
		}

		public Builder setPreviewImageUrl(String previewImageUrl) {
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent();
		}
	}
}
