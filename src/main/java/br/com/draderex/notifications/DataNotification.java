package br.com.draderex.notifications;

import android.content.Intent;

import java.io.Serializable;

/**
 * What a notification carries back to the game when it opens the app: its id, its data (JSON) and
 * its message id.
 */
public class DataNotification implements Serializable {
	/**
	 * Key under which putInto stores this object and fromIntent reads it back.
	 */
	private static final String EXTRA = "br.com.draderex.notifications.DataNotification";

	private final int id;
	private final String data;
	private final String messageId;

	public DataNotification(int id, String data, String messageId) {
		this.id = id;
		this.data = data;
		this.messageId = messageId;
	}

	/** The notification that the intent carries, or null. */
	public static DataNotification fromIntent(Intent intent) {
		Object extra = intent.getSerializableExtra(EXTRA);
		// A missing extra, or another type under the key, gives null instead of a cast failure.
		return extra instanceof DataNotification ? (DataNotification) extra : null;
	}

	public void putInto(Intent intent) {
		intent.putExtra(EXTRA, this);
	}

	public int getId() {
		return id;
	}

	public String getData() {
		return data;
	}

	public String getMessageId() {
		return messageId;
	}
}
