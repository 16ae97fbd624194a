package br.com.draderex.notifications;

import android.net.Uri;

import java.util.List;

/**
 * A notification for the tray: the data it hands back to the game when tapped, its title (null:
 * the app's name) and text, sound, icon colour (red, green, blue, alpha, 0-255), whether it shows
 * the large icon, and its LED times (on, off, in ms).
 */
public class TrayNotification {
	final DataNotification data;
	final String title;
	final String alertText;
	final Uri alertSound;
	final List<Integer> iconColor;
	final boolean useLargeIcon;
	final List<Integer> led;

	/**
	 * NotificationSystem reads iconColor (four entries) and led (two) by index without checking
	 * their sizes, and uses data's id, so data must be set.
	 */
	public TrayNotification(DataNotification data, String title, String alertText, Uri alertSound,
			List<Integer> iconColor, boolean useLargeIcon, List<Integer> led) {
		this.data = data;
		this.title = title;
		this.alertText = alertText;
		this.alertSound = alertSound;
		this.iconColor = iconColor;
		this.useLargeIcon = useLargeIcon;
		this.led = led;
	}
}
