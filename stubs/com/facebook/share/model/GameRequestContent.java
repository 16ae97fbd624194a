// Stand-in for Facebook's GameRequestContent: a game request; only its recipients matter here.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class GameRequestContent {
	public enum Filters {
		APP_USERS, APP_NON_USERS
	}

	private final List<String> recipients;

	private GameRequestContent(List<String> recipients) {
		this.recipients = recipients;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public static class Builder {
		private List<String> recipients = new ArrayList<>();

		public Builder setRecipients(List<String> recipients) {
			this.recipients = recipients;
			return this;
		}

		/**
		 * This setter and the others below, except setRecipients, drop their argument here; the
		 * real builder keeps each value in the content.
		 */
		public Builder setTitle(String title) {
			return this;
		}

		public Builder setMessage(String message) {
			return this;
		}

		public Builder setSuggestions(List<String> suggestions) {
			return this;
		}

		public Builder setData(String data) {
			return this;
		}

		public Builder setObjectId(String objectId) {
			return this;
		}

		public Builder setFilters(Filters filters) {
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(recipients);
		}
	}
}
