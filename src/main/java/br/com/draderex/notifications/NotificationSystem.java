/*
 * Keeps at most one local notification waiting. Scheduling cancels the waiting one, then posts a
 * runnable on the main looper that builds and shows the notification when its time comes. The
 * handler and the runnable are the shared state, guarded by this object's lock. On Android 8 and
 * later the channel must exist before the notification shows.
 */
package br.com.draderex.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import br.com.draderex.love.LoveActivity;

/**
 * The game's local notifications: the default channel, and one pending tray notification, posted on
 * the main looper when its time comes. Tapping it opens LoveActivity with its DataNotification.
 */
public final class NotificationSystem {
	static final String DEFAULT_CHANNEL_ID = "default";
	private static final NotificationSystem instance = new NotificationSystem();

	private Handler handler;
	/**
	 * Null when nothing is waiting; scheduling sets it, and cancelling or the runnable starting
	 * clears it.
	 */
	private Runnable pending;

	private NotificationSystem() {
	}

	public static NotificationSystem getInstance() {
		return instance;
	}

	public void createDefaultChannel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID,
					context.getApplicationInfo().loadLabel(context.getPackageManager()),
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableLights(true);
			manager(context).createNotificationChannel(channel);
		}
	}

	/** Replaces the pending notification with this one, posted at the elapsedRealtime given (ms). */
	public synchronized void scheduleNewNotification(final Context context, double elapsedRealtimeMillis,
			final TrayNotification notification) {
		cancelNotification(context);
		handler = new Handler(Looper.getMainLooper());
		pending = new Runnable() {
			@Override
			public void run() {
				// Cleared under the lock so that a cancel racing the run sees nothing to remove;
				// the post itself happens outside the lock.
				synchronized (NotificationSystem.this) {
					pending = null;
				}
				post(context, notification);
			}
		};
		// The delay is the target minus now, floored at zero: a target of 125000 with now at
		// 120000 gives 5000 ms, and a target already past posts at once. The cast drops any
		// fraction of a millisecond.
		handler.postDelayed(pending, Math.max(0, (long) elapsedRealtimeMillis - SystemClock.elapsedRealtime()));
	}

	public synchronized void cancelNotification(Context context) {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}

	private static NotificationManager manager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	private static void post(Context context, TrayNotification notification) {
		Intent intent = new Intent(context, LoveActivity.class);
		notification.data.putInto(intent);
		// The notification id is the request code, and FLAG_UPDATE_CURRENT lets a later
		// notification with the same id replace the extras of the earlier intent.
		PendingIntent tap = PendingIntent.getActivity(context, notification.data.getId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The list holds red, green, blue, alpha, while argb wants alpha first: [255, 0, 0, 255]
		// gives opaque red.
		int color = Color.argb(notification.iconColor.get(3), notification.iconColor.get(0), notification.iconColor.get(1), notification.iconColor.get(2));
		int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
				: android.R.drawable.sym_def_app_icon;
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(context, DEFAULT_CHANNEL_ID) : new Notification.Builder(context);
		builder.setSmallIcon(icon)
				.setContentTitle(notification.title != null ? notification.title
						: context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(notification.alertText)
				.setSound(notification.alertSound)
				.setLights(color, notification.led.get(0), notification.led.get(1))
				.setContentIntent(tap)
				.setAutoCancel(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(color);
		}
		if (notification.useLargeIcon && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			builder.setLargeIcon(Icon.createWithResource(context, icon));
		} else if (notification.useLargeIcon) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
		}
		// Notifying with an id that is already shown replaces that notification.
		manager(context).notify(notification.data.getId(), builder.build());
	}
}
