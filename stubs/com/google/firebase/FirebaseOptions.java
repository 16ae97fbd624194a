// Stand-in for Firebase's FirebaseOptions: the project settings an app is set up with.
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

public final class FirebaseOptions {
	private final String applicationId;
	private final String apiKey;
	private final String projectId;
	private final String databaseUrl;
	private final String storageBucket;

	private FirebaseOptions(Builder builder) {
		applicationId = builder.applicationId;
		apiKey = builder.apiKey;
		projectId = builder.projectId;
		databaseUrl = builder.databaseUrl;
		storageBucket = builder.storageBucket;
	}

	/** The options named by the app's string resources (google_app_id and the others), or null without google_app_id. */
	public static FirebaseOptions fromResource(Context context) {
		String applicationId = string(context, "google_app_id");
		if (applicationId == null) {
			return null;
		}
		return new Builder().setApplicationId(applicationId)
				.setApiKey(string(context, "google_api_key"))
				.setProjectId(string(context, "project_id"))
				.setDatabaseUrl(string(context, "firebase_database_url"))
				.setStorageBucket(string(context, "google_storage_bucket"))
				.build();
	}

	private static String string(Context context, String name) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? null : resources.getString(id);
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getDatabaseUrl() {
		return databaseUrl;
	}

	public String getStorageBucket() {
		return storageBucket;
	}

	public static final class Builder {
		private String applicationId;
		private String apiKey;
		private String projectId;
		private String databaseUrl;
		private String storageBucket;

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Builder setApiKey(String apiKey) {
			this.apiKey = apiKey;
			return this;
		}

		public Builder setProjectId(String projectId) {
			this.projectId = projectId;
			return this;
		}

		public Builder setDatabaseUrl(String databaseUrl) {
			this.databaseUrl = databaseUrl;
			return this;
		}

		public Builder setStorageBucket(String storageBucket) {
			this.storageBucket = storageBucket;
			return this;
		}

		public FirebaseOptions build() {
			return new FirebaseOptions(this);
		}
	}
}
