package br.com.draderex.love;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs LoveActivity under Robolectric with the Lua file named by -Dlove.script as the
 * game's main script, frame by frame, until it calls love.event.quit() or 20 seconds pass; each
 * frame runs the main looper and the services that the app started.
 * Not a test: run it with -Dtest=LoveRunner (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class LoveRunner {
	private static final long LIMIT_NANOS = 20_000_000_000L;
	private static final long FRAME_NANOS = 16_000_000L;

	@Test
	public void run() throws Exception {
		File script = new File(System.getProperty("love.script", "example/main.lua"));
		// setup() takes the activity through create, start and resume before the game starts.
		ActivityController<LoveActivity> controller = Robolectric.buildActivity(LoveActivity.class).setup();
		LoveActivity activity = controller.get();
		ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
		ShadowApplication application = shadowOf(activity.getApplication());
		try (InputStream in = new FileInputStream(script)) {
			activity.startGame(in, script.getName());
		}
		long start = System.nanoTime();
		long last = start;
		while (System.nanoTime() - start < LIMIT_NANOS) {
			long now = System.nanoTime();
			// step takes the elapsed time in seconds (16 ms gives 0.016) and returns false once
			// the game has quit.
			if (!activity.step((now - last) / 1e9)) {
				break;
			}
			// The looper advances by the same real time, so delayed posts fire when they are due.
			mainLooper.idleFor(Duration.ofNanos(now - last));
			// Robolectric only records started services: the host runs them here.
			for (Intent service; (service = application.getNextStartedService()) != null; ) {
				Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
				// Each service is built from the component named in its intent, then created and
				// started once with start id 1.
				Robolectric.buildService(type, service).create().startCommand(0, 1);
			}
			last = now;
			// Sleeps for the rest of the 16 ms frame: a 5 ms frame sleeps 11 ms. Work over 16 ms
			// means no sleep at all.
			long sleep = FRAME_NANOS - (System.nanoTime() - now);
			if (sleep > 0) {
				Thread.sleep(sleep / 1_000_000L);
			}
		}
		controller.pause().stop().destroy();
	}
}
