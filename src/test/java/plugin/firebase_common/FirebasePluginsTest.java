/*
 * Drives the plugin.firebase_* Lua modules in a LoveActivity against fake Firebase classes,
 * checking what reaches the fakes and what the Lua callbacks receive. start builds the activity,
 * with an optional launch intent, and loads PRELUDE, whose tag(name) returns a function that
 * appends name and its arguments to the global log. run clears log, runs the code, then idles the
 * main looper and flushes Lua callbacks in alternation, and returns log joined with "|". Tests can
 * seed or change fake server data from Java between runs. start must come first, because lua and
 * run use the Lua state it stores.
 */
package plugin.firebase_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import br.com.draderex.love.LoveActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.RemoteConfigServer;
import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import plugin.firebase_messaging.RegistrationIntentService;

/** The plugin.firebase_* modules, required and called from Lua in a LoveActivity. */
@RunWith(RobolectricTestRunner.class)
public class FirebasePluginsTest {
	/**
	 * show renders nested tables as {key=value;...} with keys sorted, so output does not depend on
	 * table order. The function from tag logs the name plus every argument, trailing nils
	 * included, since select('#') counts them; the extra parentheses pass show a single value.
	 */
	private static final String PRELUDE = "log = {}\n"
			+ "local function show(v)\n"
			+ "  if type(v) ~= 'table' then return tostring(v) end\n"
			+ "  local keys = {}\n"
			+ "  for k, x in pairs(v) do keys[#keys + 1] = tostring(k) .. '=' .. show(x) end\n"
			+ "  table.sort(keys)\n"
			+ "  return '{' .. table.concat(keys, ';') .. '}'\n"
			+ "end\n"
			+ "function tag(name) return function(...)\n"
			+ "  local s = {name}\n"
			+ "  for i = 1, select('#', ...) do s[#s + 1] = show((select(i, ...))) end\n"
			+ "  log[#log + 1] = table.concat(s, ',')\n"
			+ "end end\n";

	private LoveActivity activity;
	private LuaState L;

	private void start(Intent intent) {
		// The intent, which may be null, becomes the activity's launch intent.
		activity = Robolectric.buildActivity(LoveActivity.class, intent).setup().get();
		L = activity.getLuaState();
		lua(PRELUDE);
	}

	private void lua(String code) {
		try {
			L.load(new ByteArrayInputStream(code.getBytes("UTF-8")), "=test");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		// Results are dropped, so values come back only through the global log.
		L.call(0, 0);
	}

	/** Runs the code, lets the main looper and Lua's callback queue settle, and gives what was logged since. */
	private String run(String code) {
		// Clearing log first makes the result show only this code's output.
		lua("log = {}\n" + code);
		// Eight rounds let callbacks that start further asynchronous work finish too; a chain that
		// needs more rounds would be cut short.
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			lua("_flushNativeCallbacks()");
		}
		// The log is joined in Lua and read as a global, because lua keeps no result.
		lua("out = table.concat(log, '|')");
		L.getGlobal("out");
		String out = L.toString(-1);
		L.pop(1);
		return out;
	}

	@Test
	public void analyticsReachesTheInstance() {
		start(null);
		// init returns true, and the instance id is the fake's own.
		assertEquals("init,true|id," + FirebaseInstanceId.getInstance().getId(), run("a = require 'plugin.firebase_analytics'\n"
				+ "tag('init')(a.init())\n"
				+ "a.logEvent('level_up', {level = 3, hero = 'ann'})\n"
				+ "a.setUserProperty('tier', 'gold')\n"
				+ "a.setUserProperty('club', 'x')\n"
				+ "a.setUserProperty('club', nil)\n"
				+ "a.setUserId('p1')\n"
				+ "tag('id')(a.getInstanceId())"));
		// Setting club to nil removed it, leaving only tier, and the number 3 arrives as a double.
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
		int last = analytics.eventNames.size() - 1;
		Bundle params = analytics.eventParams.get(last);
		assertEquals("level_up", analytics.eventNames.get(last));
		assertEquals(3.0, params.getDouble("level"), 0);
		assertEquals("ann", params.getString("hero"));
		assertEquals("{tier=gold}", analytics.userProperties.toString());
		assertEquals("p1", analytics.userId);
	}

	@Test
	public void authLogsInWithEmailInstallationAndGameServer() {
		start(null);
		// Logging out first gives a known signed-out state.
		lua("auth = require 'plugin.firebase_auth'\n"
				+ "auth.init{useDevAuthServer = true}\n"
				+ "auth.logout()");
		// While signed out, the game id is nil and the token fetch fails with a message.
		assertEquals(",nil|token,false,Failed to get idToken: User not logged in.", run(
				"tag('')(auth.getGameUserId())\n"
				+ "auth.fetchGameUserIdToken(tag('token'))"));
		String logged = run("auth.loginWithInstallation(tag('install'))");
		// The uid is whatever follows the prefix, and the next assertion checks that the prefix is
		// there.
		String uid = logged.substring("install,true,".length());
		assertEquals("install,true," + uid, logged);
		// An installation login is anonymous, and a second one is refused.
		assertEquals("," + uid + ",true|again,false,Log in Anonymously failed. User is already logged in.", run(
				"tag('')(auth.getGameUserId(), auth.isAnonymous())\n"
				+ "auth.loginWithInstallation(tag('again'))"));

		// The first e-mail login creates the account, and its token is id-token: followed by the
		// uid.
		logged = run("auth.loginWithEmailAndPassword('ann@example.com', 'secret1', tag('create'))");
		assertTrue(logged, logged.startsWith("create,true,id-token:"));
		String crossUid = logged.substring("create,true,id-token:".length());
		assertEquals("," + crossUid + "|token,true,id-token:" + crossUid, run(
				"tag('')(auth.getCrossAppUserId())\n"
				+ "auth.fetchCrossAppUserIdToken(tag('token'))"));
		// Logged out, the same e-mail signs in to the same account; a wrong password ends in creation's refusal.
		assertEquals("signin,true,id-token:" + crossUid, run(
				"auth.logoutAuth()\n"
				+ "auth.loginWithEmailAndPassword('ann@example.com', 'secret1', tag('signin'))"));
		assertEquals("wrong,false,The email address is already in use by another account.", run(
				"auth.logoutAuth()\n"
				+ "auth.loginWithEmailAndPassword('ann@example.com', 'nope123', tag('wrong'))"));

		assertEquals("game,true,game-42|,game-42,false|token,true,id-token:game-42", run(
				"auth.loginToGameServer('game-42', function(...) tag('game')(...)\n"
				+ "  tag('')(auth.getGameUserId(), auth.isAnonymous())\n"
				+ "  auth.getGameUserIdToken(tag('token'))\n"
				+ "end)"));
		assertEquals("game,false,The supplied credential is malformed.", run("auth.loginToGameServer('', tag('game'))"));
	}

	@Test
	public void authGoogleSignInLinksAndRefusals() {
		start(null);
		lua("auth = require 'plugin.firebase_auth'\n"
				+ "auth.init{keepGoogleEmail = true}\n"
				+ "auth.logoutAuth()");
		// Signed out of Google, sign-in goes through the sign-in screen: cancelled, then picked.
		ShadowActivity screen = shadowOf(activity);
		// Nothing is logged until the sign-in screen answers.
		assertEquals("", run("auth.loginWithGoogle(tag('cancel'))"));
		// Cancelling the screen fails the login, and the run with empty code flushes that answer.
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		String logged = run("");
		assertTrue(logged, logged.startsWith("cancel,false,Log in with Google failed: "));
		run("auth.loginWithGoogle(tag('pick'))");
		// An OK result with an empty intent signs in.
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		logged = run("");
		assertTrue(logged, logged.startsWith("pick,true,id-token:"));
		String uid = logged.substring("pick,true,id-token:".length());

		// The log order is not the call order: the refusal for the empty e-mail comes before the
		// Google one.
		assertEquals("empty,false,Log in with E-mail failed: No username and/or password.|"
				+ "again,false,Log in with Google failed. User is already logged in.|"
				+ "link,false,User has already been linked to the given provider.", run(
				"auth.loginWithGoogle(tag('again'))\n"
				+ "auth.loginWithEmailAndPassword('', 'secret1', tag('empty'))\n"
				+ "auth.linkWithGoogle(tag('link'))"));
		// Linking e-mail and then Facebook inside the callback keeps the same uid.
		assertEquals("email,true," + uid + "|fb,true," + uid, run(
				"auth.linkWithEmailAndPassword('gina@example.com', 'secret1', function(ok, id) tag('email')(ok, id)\n"
				+ "  auth.linkWithFacebook(id, tag('fb'))\n"
				+ "end)"));

		// Still signed in to Google (a new session): Google signs in silently.
		FirebaseAuth.getInstance(FirebaseApp.getInstance("prodAuthServer")).signOut();
		assertEquals("link,false,Link with Google failed. No account to link with.|silent,true,id-token:" + uid, run(
				"auth.linkWithGoogle(function(...) tag('link')(...) auth.loginWithGoogle(tag('silent')) end)"));
		// After logoutAuth there is no account to link, and a Facebook login with token fb-7 gives
		// that id.
		assertEquals("link,false,Link with Email failed. No account to link with.|fb,true,id-token:fb-7", run(
				"auth.logoutAuth()\n"
				+ "auth.linkWithEmailAndPassword('hal@example.com', 'secret1', tag('link'))\n"
				+ "auth.loginWithFacebook('fb-7', tag('fb'))"));
	}

	@Test
	public void databaseWatchesAndWrites() {
		start(null);
		// The value watch first reports the empty location, then the written child, and the
		// write's callback gets nil as its error.
		assertEquals("value,true,nil|value,true,{p1={points=5}}|write,nil", run(
				"db = require 'plugin.firebase_database'\n"
				+ "valueId = db.addValueWatch({'rooms'}, tag('value'))\n"
				+ "db.writeValue({'rooms', 'p1'}, {points = 5}, tag('write'))"));
		String logged = run("childId = db.addChildWatch({'rooms'}, tag('child'))\n"
				+ "db.pushAndWriteValue({'rooms'}, {1, 2}, tag('push'))");
		// The push key is cut from the push entry, between its prefix and ",nil".
		String key = logged.substring(logged.lastIndexOf("push,") + 5, logged.lastIndexOf(",nil"));
		// The child watch first reports the existing p1, and the Lua array {1, 2} shows as
		// {1=1;2=2}.
		assertEquals("child,added,p1,{points=5},nil|value,true,{" + key + "={1=1;2=2};p1={points=5}}|"
				+ "child,added," + key + ",{1=1;2=2},nil|push," + key + ",nil", logged);

		// Written from the server's side, then changed and removed from Lua; removed watches hear nothing.
		FirebaseDatabase.getInstance().getReference().child("rooms/p2").setValue("x", null);
		// The value watch is removed first, so only child events appear.
		assertEquals("child,added,p2,x,p1|child,changed,p1,{points=6}," + key + "|child,removed,p2,x", run(
				"db.removeWatch(valueId)\n"
				+ "db.writeValue({'rooms', 'p1', 'points'}, 6, function() end)\n"
				+ "db.writeValue({'rooms', 'p2'}, nil, function() end)"));
		// With the last watch removed, deleting the whole location logs nothing.
		assertEquals("", run("db.removeWatch(childId)\ndb.writeValue({'rooms'}, nil, function() end)"));
		// Removing the same watch id a second time raises an error.
		assertTrue(run("tag('again')(pcall(db.removeWatch, childId))").startsWith("again,false,"));
	}

	@Test
	public void dynamicLinksDeliverTheInvitationOnce() {
		// The launch intent carries the link that the module should deliver.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/invite?from=ann")));
		String link = "link,https://game.example/invite?from=ann";
		// Two fetches give one callback.
		assertEquals(link, run("dl = require 'plugin.firebase_dynamiclinks'\n"
				+ "dl.init(tag('link'))\n"
				+ "dl.fetchDeeplink()\n"
				+ "dl.fetchDeeplink()"));
		// A new module, connected first, then fetched: the same single call.
		assertEquals("", run("package.loaded['plugin.firebase_dynamiclinks'] = nil\n"
				+ "dl = require 'plugin.firebase_dynamiclinks'\n"
				+ "dl.init(tag('link'))"));
		assertEquals(link, run("dl.fetchDeeplink()\ndl.fetchDeeplink()"));
		// An intent without data gives nothing.
		activity.setIntent(new Intent());
		assertEquals("", run("dl.init(tag('link'))\ndl.fetchDeeplink()"));
	}

	@Test
	public void firestoreFetchesAndWatchesDocuments() {
		start(null);
		Map<String, Object> data = new HashMap<>();
		// Seeded as a double, and show prints it as 3.
		data.put("level", 3.0);
		FirebaseFirestore.getInstance().document("players/ann").set(data);
		// The aborted fetch never calls back, and a missing document still succeeds with nil data.
		assertEquals("doc,{level=3},{hasPendingWrites=false;isFromCache=false}|missing,nil,{hasPendingWrites=false;isFromCache=false}",
				run("fs = require 'plugin.firebase_firestore'\n"
				+ "fs.fetchDocument{documentPath = {'players', 'ann'}, onSuccess = tag('doc'), onError = tag('error')}\n"
				+ "local id = fs.fetchDocument{documentPath = {'players', 'bob'}, onSuccess = tag('aborted')}\n"
				+ "fs.abortFetchDocument(id)\n"
				+ "fs.fetchDocument{documentPath = {'players', 'zed'}, onSuccess = tag('missing')}"));
		// A one-segment path names a collection, not a document, and is refused.
		String odd = run("tag('odd')(pcall(fs.fetchDocument, {documentPath = {'players'}, onSuccess = tag('no')}))");
		assertTrue(odd, odd.startsWith("odd,false,") && odd.contains("Is not a document path"));

		// Each watch first reports the current document.
		assertEquals("all,{level=3},{hasPendingWrites=false;isFromCache=false}|data,{level=3},{hasPendingWrites=false;isFromCache=false}",
				run("allId = fs.addDocumentWatch{documentPath = {'players', 'ann'}, onSuccess = tag('all'), notifyMetadataChanges = true}\n"
				+ "dataId = fs.addDocumentWatch{documentPath = {'players', 'ann'}, onSuccess = tag('data')}"));
		// On the second write both watches see the pending write, and only the one with
		// notifyMetadataChanges also sees it confirmed.
		data.put("level", 4.0);
		FirebaseFirestore.getInstance().document("players/ann").set(data);
		assertEquals("all,{level=4},{hasPendingWrites=true;isFromCache=false}|data,{level=4},{hasPendingWrites=true;isFromCache=false}|"
				+ "all,{level=4},{hasPendingWrites=false;isFromCache=false}", run(""));
		// After both watches are removed, a new write logs nothing.
		lua("fs.removeDocumentWatch(allId)\nfs.removeDocumentWatch(dataId)");
		FirebaseFirestore.getInstance().document("players/ann").set(data);
		assertEquals("", run(""));
	}

	@Test
	public void messagingSendsTheRegistrationToken() throws Exception {
		start(null);
		// getServiceInfo throws if the service is not declared in the manifest.
		activity.getPackageManager().getServiceInfo(new ComponentName(activity, RegistrationIntentService.class), 0);
		// Only events named _firebase are logged, with their type and token.
		lua("love.runtimeevent = function(e) if e.name == '_firebase' then tag('event')(e.type, e.token) end end\n"
				+ "require('plugin.firebase_messaging').init()");
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
		// The started service is run by hand, with a start id of 1.
		Robolectric.buildIntentService(RegistrationIntentService.class, started).create().startCommand(0, 1);
		String logged = "";
		// The event is not ready at once, so the log is polled up to 100 times, 20 ms apart.
		for (int i = 0; i < 100 && logged.isEmpty(); i++) {
			Thread.sleep(20);
			logged = run("");
		}
		assertEquals("event,registration," + FirebaseInstanceId.getInstance().getToken(), logged);
	}

	@Test
	public void performanceTracesStartAndStop() {
		start(null);
		String logged = run("perf = require 'plugin.firebase_performance_monitoring'\n"
				+ "perf.startTrace('load')\n"
				+ "tag('stop')(pcall(perf.stopTrace, 'load'))\n"
				+ "tag('never')(pcall(perf.stopTrace, 'never'))");
		// Stopping a trace that was never started is a Lua error.
		assertTrue(logged, logged.startsWith("stop,true|never,false,"));
	}

	@Test
	public void remoteConfigFetchesActivatesAndThrottles() {
		start(null);
		RemoteConfigServer.values.put("flag", "yes");
		RemoteConfigServer.values.put("speed", "2.5");
		RemoteConfigServer.values.put("title", "Hi");
		// Before any fetch, init returns false and getString gives nil; five fetches succeed and
		// the sixth is throttled.
		assertEquals("init,false|title,nil|fetch,true|fetch,true|fetch,true|fetch,true|fetch,true|fetch,false", run(
				"rc = require 'plugin.firebase_remote_config'\n"
				+ "tag('init')(rc.init())\n"
				+ "tag('title')(rc.getString('title'))\n"
				+ "for i = 1, 6 do rc.fetch(tag('fetch')) end"));
		// After the fetches, init returns true.
		assertEquals("init,true", run("tag('init')(rc.init())"));
		// Developer mode lifts the throttle. The first activation applies the values and the
		// second finds nothing new; yes reads as true, 2.5 as a number, and a missing key as nil.
		assertEquals("fetch,true|got,true,false,true,2.5,Hi,nil", run(
				"rc.setDeveloperMode()\n"
				+ "rc.fetch(function(ok) tag('fetch')(ok)\n"
				+ "  tag('got')(rc.activateFetched(), rc.activateFetched(), rc.getBoolean('flag'), rc.getNumber('speed'), "
				+ "rc.getString('title'), rc.getString('missing'))\n"
				+ "end)"));
	}

	@Test
	public void storageSavesLoadsAndDeletes() {
		start(null);
		// The bytes include a zero and 255 to check that binary data survives the round trip;
		// after the delete, both the load and a second delete fail.
		assertEquals("save,true|load,true,true|delete,true|gone,false,Object does not exist at location.|"
				+ "again,false,Object does not exist at location.", run(
				"st = require 'plugin.firebase_storage'\n"
				+ "st.init()\n"
				+ "local bytes = 'a\\0b\\255'\n"
				+ "st.save('saves/slot1', bytes, function(ok)\n"
				+ "  tag('save')(ok)\n"
				+ "  st.load('saves/slot1', function(ok, got) tag('load')(ok, got == bytes)\n"
				+ "    st.delete('saves/slot1', function(ok) tag('delete')(ok)\n"
				+ "      st.load('saves/slot1', tag('gone'))\n"
				+ "      st.delete('saves/slot1', tag('again'))\n"
				+ "    end)\n"
				+ "  end)\n"
				+ "end)"));
	}
}
