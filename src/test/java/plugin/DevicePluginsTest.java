/*
 * Exercises the device plugins (persistence, debug mode, native helpers, notifications, web view,
 * Crashlytics) by running Lua chunks in the Lua state of a LoveActivity that Robolectric builds
 * afresh before each test. The lua helper loads a chunk, calls it for one result and returns that
 * as a string, so most assertions compare space-joined Lua output. Work that the plugins hand to
 * Android moves only when the main looper is idled, and their Lua callbacks run only when a chunk
 * calls _flushNativeCallbacks, so tests idle first and flush second. Globals such as m, n, w and c
 * persist between the chunks of one test.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import br.com.draderex.love.LoveActivity;

import com.crashlytics.android.Crashlytics;
import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

/** The device plugins, each through Lua's require inside a running LoveActivity. */
@RunWith(RobolectricTestRunner.class)
public class DevicePluginsTest {
	/**
	 * Kept beside the activity so a test can deliver a new intent to the same running instance, as
	 * the notification tap does.
	 */
	private ActivityController<LoveActivity> controller;
	private LoveActivity activity;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so its Lua state is ready
		// before any test runs a chunk.
		controller = Robolectric.buildActivity(LoveActivity.class).setup();
		activity = controller.get();
	}

	/** Runs the Lua chunk in the game's Lua state and returns its result as a string (or null). */
	private String lua(String code) throws Exception {
		LuaState L = activity.getLuaState();
		// A chunk name starting with "=" is used as written, so Lua errors name the source as
		// test.
		L.load(new ByteArrayInputStream(code.getBytes("UTF-8")), "=test");
		// No arguments and exactly one result: a chunk that returns nothing leaves nil, and one
		// that returns several keeps only the first.
		L.call(0, 1);
		String result = L.toString(-1);
		// Popping the result keeps the stack balanced, so repeated calls in one test don't grow
		// it.
		L.pop(1);
		return result;
	}

	private void idle() {
		// Runs only the tasks already due on the main looper; the clock does not move, so delayed
		// posts stay pending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void persistenceStoresOnceAndOnlyPlainValues() throws Exception {
		// Expected output traced: b, n and s come back as stored, the second read of b gives nil,
		// the table {1} was not kept, and an unknown key is nil. The number and string reads go
		// into table.concat without tostring, so a nil there would raise an error instead of
		// printing.
		assertEquals("true 0.25 hi nil nil nil", lua("local p = require 'plugin.tpnpersistence'"
				+ " p.storeKey('b', true) p.storeKey('n', 0.25) p.storeKey('s', 'hi') p.storeKey('t', {1})"
				+ " return table.concat({tostring(p.retrieveKey('b')), p.retrieveKey('n'), p.retrieveKey('s'),"
				+ " tostring(p.retrieveKey('b')), tostring(p.retrieveKey('t')), tostring(p.retrieveKey('none'))}, ' ')"));
		// Numbers come back as the float stored; a non-string key is a Lua error.
		assertEquals("true false", lua("local p = plugin.tpnpersistence p.storeKey('f', 0.1) local f = p.retrieveKey('f')"
				+ " return tostring(f ~= 0.1 and math.abs(f - 0.1) < 1e-8) .. ' ' .. tostring(pcall(p.retrieveKey, {}))"));
	}

	@Test
	public void debugModeFollowsTheSystemProperty() throws Exception {
		assertEquals("false", lua("return tostring(require('plugin.tpndebugmode').isEnabled())"));
		// The property is read on each call: this chunk reaches the module through the global
		// plugin table, without requiring it again, and sees the override.
		ShadowSystemProperties.override("debug.draderex.debugmode", "true");
		assertEquals("true", lua("return tostring(plugin.tpndebugmode.isEnabled())"));
	}

	@Test
	public void nativeMiscReportsTheDevice() throws Exception {
		// The whole result has robolectric shortened to robo before comparing, which covers the
		// model name. The app's own package counts as installed and an unknown one does not, and
		// the default screen gives a 50-pixel banner.
		assertEquals("robo true en number 50 true false", lua("m = require 'plugin.nativemisc'"
				+ " return table.concat({m.getDeviceModel(), tostring(m.getAndroidApiLevel() == 35), m.getDeviceLanguage(),"
				+ " type(m.getDeviceMemoryTotal()), m.getBannerHeight(), tostring(m.hasAppInstalled('br.com.draderex.love')),"
				+ " tostring(m.hasAppInstalled('no.such.app'))}, ' ')").replace("robolectric", "robo"));
		// The banner bands: up to 400 dp, up to 720 dp, taller; in pixels.
		RuntimeEnvironment.setQualifiers("w300dp-h400dp-xhdpi");
		// At xhdpi the scale is 2, so 64 pixels are 32 dp for a screen 400 dp tall, the top of the
		// first band.
		assertEquals("64", lua("return m.getBannerHeight()"));
		RuntimeEnvironment.setQualifiers("w300dp-h721dp-mdpi");
		// At mdpi one pixel is one dp, so a screen 721 dp tall, just past the second band, gets
		// 90.
		assertEquals("90", lua("return m.getBannerHeight()"));
	}

	@Test
	public void saveToGalleryAsksForThePermissionFirst() throws Exception {
		// Without the storage permission the first save asks for it; onSaved records each answer
		// as ok:err.
		lua("m = require 'plugin.nativemisc' saved = {}"
				+ " function onSaved(ok, err) saved[#saved + 1] = tostring(ok) .. ':' .. tostring(err) end"
				+ " m.saveToGallery('PNG', onSaved)");
		// The request code must be the one the activity used, so the denial reaches the pending
		// save.
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
				new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
		// Once granted, it saves at once.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With the permission granted, this save needs no request.
		lua("m.saveToGallery('PNG2', onSaved)");
		// Both answers wait in the callback queue until the flush, and the earlier denial carries
		// the message.
		assertEquals("false:Permission denied. true:nil", lua("_flushNativeCallbacks() return table.concat(saved, ' ')"));
		// Only one image row exists and it holds PNG2, so the denied save left nothing in the
		// media store.
		try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA}, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals("image/png PNG2", row.getString(0) + " " + new String(Files.readAllBytes(new File(row.getString(1)).toPath())));
			assertFalse(row.moveToNext());
		}
	}

	@Test
	public void activityPopupSharesTheImageThroughTheFileProvider() throws Exception {
		File image = new File(activity.getFilesDir(), "shot.png");
		Files.write(image.toPath(), "PNGDATA".getBytes());
		lua("m = require 'plugin.nativemisc' m.showActivityPopup{message = 'Look', url = 'http://x.local', imagePath = '"
				+ image.getAbsolutePath() + "'}");
		// The started activity is a chooser, and the share intent itself is in its EXTRA_INTENT
		// extra.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png Look http://x.local", share.getType() + " "
				+ share.getStringExtra(Intent.EXTRA_SUBJECT) + " " + share.getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream is served by the app's file provider, which the package manager must be able
		// to resolve.
		assertEquals("br.com.draderex.love.fileprovider", stream.getAuthority());
		assertNotNull(activity.getPackageManager().resolveContentProvider(stream.getAuthority(), 0));
		// The URI path is read as a file and holds the same bytes as the source image.
		assertEquals("PNGDATA", new String(Files.readAllBytes(new File(stream.getPath()).toPath())));
		// Text only: plain text; an image that can't be copied is a Lua error.
		lua("m.showActivityPopup{message = 'Hi'}");
		assertEquals("text/plain", ((Intent) shadowOf(activity).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		assertTrue(lua("return select(2, pcall(m.showActivityPopup, {imagePath = '/no/such.png'}))")
				.contains("Unable to execute copy file"));
	}

	@Test
	public void notificationIsPostedWhenDueAndItsTapReachesLua() throws Exception {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The hook collects runtime events. The notification is due in 60 seconds, red as RGBA
		// values from 0 to 1, with a large icon and an id to report back.
		lua("events = {} function love.runtimeevent(e) events[#events + 1] = e end n = require 'plugin.notifications'"
				+ " n.scheduleNotification(60, {alert = 'Come back', iconColor = {1, 0, 0, 1}, useLargeIcon = true, messageId = 'm1'})");
		// Scheduling also creates the channel whose id is default.
		assertEquals("default", manager.getNotificationChannels().get(0).getId());
		// idleFor moves the looper clock: after 59 seconds nothing is posted, and after the
		// sixtieth second the notification appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(0, shadowOf(manager).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Notification posted = shadowOf(manager).getNotification(0);
		assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));
		// RGBA {1, 0, 0, 1} becomes opaque red in ARGB.
		assertEquals(0xFFFF0000, posted.color);
		assertNotNull(posted.getLargeIcon());
		// Sending the tap's pending intent starts the activity, and handing that intent to
		// newIntent lets the running activity raise a Lua event carrying the message id.
		posted.contentIntent.send();
		Intent tap = shadowOf(activity.getApplication()).getNextStartedActivity();
		controller.newIntent(tap);
		assertEquals("notification m1", lua("_flushNativeCallbacks() local e = events[#events]"
				+ " return e.name .. ' ' .. e.messageId"));
		// A colour that can't be read gives the default; a cancelled one never comes; a UTC table is refused.
		manager.cancelAll();
		// A colour entry that is not a number gives the default colour checked below.
		lua("n.scheduleNotification(1, {alert = 'Again', iconColor = {'red'}})");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0xFF1AB3FF, shadowOf(manager).getNotification(0).color);
		manager.cancelAll();
		// Cancelled before its five seconds pass, it is still not posted after ten.
		lua("n.scheduleNotification(5, {alert = 'Later'}) n.cancelNotification()");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(0, shadowOf(manager).size());
		assertTrue(lua("return select(2, pcall(n.scheduleNotification, {year = 2030}, {alert = 'x'}))")
				.contains("Not Yet Implemented"));
	}

	/**
	 * Returns the first direct child of the given type, or null; nested groups are not searched.
	 */
	private static <T extends View> T child(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (type.isInstance(group.getChildAt(i))) {
				return type.cast(group.getChildAt(i));
			}
		}
		return null;
	}

	@Test
	public void webViewShowsPagesAndCloses() throws Exception {
		ViewGroup content = activity.getContentView();
		// The last table places the close button, and the callback gathers each page URL that the
		// view starts.
		lua("w = require 'plugin.tpnwebview' urls = {}"
				+ " w.newWebView(10, 20, 300, 200, function(url) urls[#urls + 1] = url end, {x = 0, y = 0})"
				+ " w.webViewLoadRequest('http://page.local/')");
		// The view is added through posted UI work, so the looper is idled before looking for it.
		idle();
		WebView web = child(content, WebView.class);
		assertEquals("http://page.local/ 300 10.0", shadowOf(web).getLastLoadedUrl() + " "
				+ web.getLayoutParams().width + " " + web.getX());
		// A started page reports its URL to Lua, which sees it only after the flush.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://page.local/next", null);
		assertEquals("http://page.local/next", lua("_flushNativeCallbacks() return urls[1]"));
		// The resize is posted as well, hence the idle before checking.
		lua("w.webViewSetBoundingBox(5, 6, 100, 50)");
		idle();
		assertEquals("100 5.0", web.getLayoutParams().width + " " + web.getX());
		// The close button removes both the web view and itself.
		child(content, ImageButton.class).performClick();
		idle();
		assertNull(child(content, WebView.class));
		assertNull(child(content, ImageButton.class));
	}

	/**
	 * Builds the smallest ResolveInfo that the shadow package manager accepts as an activity of
	 * that package.
	 */
	private static ResolveInfo handler(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		return info;
	}

	@Test
	public void webViewFullScreenWithoutButtonAndIntentLinks() throws Exception {
		ViewGroup content = activity.getContentView();
		// A width and height of -1 fill the parent, and a button x of -1 leaves out the close
		// button.
		lua("w = require 'plugin.tpnwebview' w.newWebView(0, 0, -1, -1, function() end, {x = -1, y = 0})");
		idle();
		WebView web = child(content, WebView.class);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().width);
		assertNull(child(content, ImageButton.class));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An intent: link opens its fallback page, else the market page when a store can show it.
		assertTrue(client.shouldOverrideUrlLoading(web, "intent://go#Intent;scheme=app;package=com.other.app;"
				+ "S.browser_fallback_url=http%3A%2F%2Ffallback.local%2F;end"));
		assertEquals("http://fallback.local/", shadowOf(web).getLastLoadedUrl());
		String noFallback = "intent://go#Intent;scheme=app;package=com.other.app;end";
		// With no fallback and nothing that resolves, the link is not handled here.
		assertFalse(client.shouldOverrideUrlLoading(web, noFallback));
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.other.app"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, handler("com.store"));
		// Once a store resolves the market intent for the package, that page opens and the link is
		// handled.
		assertTrue(client.shouldOverrideUrlLoading(web, noFallback));
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
		// An app that takes the link opens it.
		Intent app = Intent.parseUri(noFallback, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(app, handler("com.other.app"));
		assertTrue(client.shouldOverrideUrlLoading(web, noFallback));
		// The opened intent carries the link's data without the fragment that held the intent
		// fields.
		assertEquals("app://go", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(client.shouldOverrideUrlLoading(web, "http://page.local/"));
	}

	@Test
	public void crashlyticsRecordsWhatLuaGives() throws Exception {
		// The fake Crashlytics keeps static lists, so they are cleared before recording.
		Crashlytics.logs.clear();
		Crashlytics.exceptions.clear();
		lua("c = require 'plugin.crashlytics' c.log('hello') c.setString('s', 'v') c.setBool('b', true)"
				+ " c.setFloat('f', 1.5) c.setInt('i', 3) c.setUserIdentifier('id1') c.setUserName('Ann')"
				+ " c.setUserEmail('ann@x.local') c.logLuaException('boom', {{location = 'update', file = 'main.lua',"
				+ " line = 12}, {location = 'draw', file = 'main.lua', line = 'x'}, 'junk'})");
		// Log lines gain a prefix, and the user fields are copied into a TreeMap so their order is
		// fixed.
		assertEquals("[TPLove: hello] v true 1.5 3 {email=ann@x.local, identifier=id1, name=Ann}",
				Crashlytics.logs + " " + Crashlytics.keys.get("s") + " " + Crashlytics.keys.get("b") + " "
				+ Crashlytics.keys.get("f") + " " + Crashlytics.keys.get("i") + " " + new TreeMap<>(Crashlytics.user));
		Throwable error = Crashlytics.exceptions.get(0);
		assertEquals("boom [Lua.update(main.lua:12), Unknown.(:0), Unknown.(:0)]",
				error.getMessage() + " " + Arrays.toString(error.getStackTrace()));
		// Both crash calls raise Lua errors, which pcall reports as false.
		assertEquals("false false", lua("return tostring(pcall(c.crash)) .. ' ' .. tostring(pcall(c.crashWithException))"));
	}
}
