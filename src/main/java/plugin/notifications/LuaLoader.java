/*
 * Lets Lua schedule and cancel local tray notifications through the NotificationSystem singleton.
 * invoke first creates the default channel, then pushes a module table. scheduleNotification takes
 * a delay in seconds (argument 1) and an options table (argument 2), builds a TrayNotification and
 * hands it over with an absolute elapsed-realtime time in milliseconds. The other three names
 * share a function that does nothing and returns no values.
 */
package plugin.notifications;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;

import br.com.draderex.notifications.DataNotification;
import br.com.draderex.notifications.NotificationSystem;
import br.com.draderex.notifications.TrayNotification;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.ModuleFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LuaLoader implements JavaFunction {

	/**
	 * A table argument raises a Lua error. A number is treated as seconds from now, so 60 with an
	 * elapsedRealtime of 100000 gives 160000.
	 */
	private double calculateTimeToNotify(LuaState luaState, int stackPosition) {
		// Seconds to fire
		if (luaState.isTable(stackPosition)) {
			throw new LuaRuntimeException("Using UTC time for notifications is Not Yet Implemented on Android.");
		} else {
			double time = luaState.checkNumber(stackPosition);	// This is a delta
			time = SystemClock.elapsedRealtime() + (time * 1000);
			return time;
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void createAndScheduleLuaNotification(LuaState luaState, Context context) {
		double time = calculateTimeToNotify(luaState, 1);
		TrayNotification notification = createLuaNotification(luaState, context);
		NotificationSystem.getInstance().scheduleNewNotification(context, time, notification);
	}

	/**
	 * Argument 2 must be a table and its "alert" must be a string. Each optional field is pushed
	 * with getField and popped after use.
	 */
	@NonNull
	private TrayNotification createLuaNotification(LuaState luaState, Context context) {
		int notificationId = 0;

		luaState.checkType(2, LuaType.TABLE);

		// alert
		luaState.getField(2, "alert");
		String alertText = luaState.checkString(-1);

		// alertSound
		Uri alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// iconColor
		luaState.getField(2, "iconColor");
		// Entries 1 to 4 are fractions scaled to 0–255 and rounded up, so 0.5 becomes 128. Any
		// failure restores the default.
		List<Integer> iconColor = new ArrayList<Integer>(Arrays.asList(26, 179, 255, 255));
		if (!luaState.isNil(-1)) {
			try {
				iconColor.clear();
				for (int i = 1; i < 5; i++) {
					luaState.rawGet(-1, i);
					iconColor.add((int) Math.ceil(luaState.checkNumber(-1) * 255));
					luaState.pop(1);
				}
			} catch (Exception e) {
				iconColor = new ArrayList<Integer>(Arrays.asList(26, 179, 255, 255));
				Log.i("draderexException", "Exception getting notification ICON COLOR from lua : " + e);
			}
		}
		luaState.pop(1);

		// useLargeIcon
		luaState.getField(2, "useLargeIcon");
		// toBoolean makes an absent field false.
		boolean useLargeIcon = luaState.toBoolean(-1);
		luaState.pop(1);

		// Led
		luaState.getField(2, "led");

		// timeOn and timeOff are truncated to int, and any failure restores the 1000/1000 default.
		List<Integer> ledList = new ArrayList<Integer>(Arrays.asList(1000, 1000));
		if (!luaState.isNil(-1)) {
			try {
				ledList.clear();
				luaState.getField(-1, "timeOn");
				ledList.add((int) luaState.checkNumber(-1));
				luaState.pop(1);
				luaState.getField(-1, "timeOff");
				ledList.add((int) luaState.checkNumber(-1));
				luaState.pop(1);
			} catch (Exception e) {
				ledList = new ArrayList<Integer>(Arrays.asList(1000, 1000));
				Log.i("draderexException", "Exception getting notification LED configurations from lua : " + e);
			}

		}
		luaState.pop(1);

		// Store message id, if available
		luaState.getField(2, "messageId");
		String messageId = "unknown";
		if (luaState.isString(-1))
			messageId = luaState.checkString(-1);
		luaState.pop(1);

		// The notification id is always 0, and the payload is "{}".
		return new TrayNotification(new DataNotification(notificationId, "{}", messageId), null, alertText, alertSound, iconColor, useLargeIcon, ledList);
	}

	@Override
	public int invoke(LuaState L) {

		// The channel is created on every module load, before any function can schedule.
		NotificationSystem.getInstance().createDefaultChannel(TPNEnvironment.getActivity());

		JavaFunction emptyFunction = new JavaFunction(){
			@Override
			public int invoke(LuaState L) {
				return 0;
			}
		};

		JavaFunction scheduleNotification = new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				// Below API 16, scheduling silently does nothing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					createAndScheduleLuaNotification(L, TPNEnvironment.getActivity().getApplicationContext());
				return 0;
			}
		};

		JavaFunction cancelNotification = new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				// Takes no arguments, so no particular notification is chosen by Lua.
				NotificationSystem.getInstance().cancelNotification(TPNEnvironment.getActivity().getApplicationContext());
				return 0;
			}
		};

		return L.pushModuleTable(
				new ModuleFunction("scheduleNotification", scheduleNotification),
				new ModuleFunction("cancelNotification", cancelNotification),
				new ModuleFunction("requestNotificationPermissions", emptyFunction),
				new ModuleFunction("setApplicationIconBadgeNumber", emptyFunction),
				new ModuleFunction("registerForPushNotifications", emptyFunction)
		);
	}
}
