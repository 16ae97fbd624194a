/*
 * Runs the Facebook and AppsFlyer Lua plugins against fake SDK classes whose static fields either
 * steer the next outcome (result code, error, invite availability, deferred link) or record the
 * calls made. Each test builds a LuaHarness, where events reach the Lua table ev through the
 * listener on; facebook() also requires the Facebook module and sets that listener. Most answers
 * arrive later, so tests call expect or await, which idle the looper and flush Lua callbacks until
 * ev reaches a given count. Static switches are restored in finally blocks, and recorded lists are
 * read from their size before the test.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookScreen;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.share.widget.AppInviteDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookAppsFlyerTest {
	/**
	 * Every Facebook test starts here, so login, request and dialog events land in ev.
	 */
	private static LuaHarness facebook() {
		LuaHarness h = new LuaHarness();
		h.lua("fb = require 'plugin.tpnfacebook' fb.setFBConnectListener(on)");
		return h;
	}

	@Test
	public void loginGivesTheTokenAndLogoutDeliversItsEventBeforeReturning() throws Exception {
		LuaHarness h = facebook();
		// Logout needs no login and delivers its event before returning, so ev[1] is set without
		// waiting.
		assertEquals("logout 1 false nil", h.lua("fb.logout() return ev[1].phase .. ' ' .. #ev .. ' '"
				+ " .. tostring(fb.hasAccessToken()) .. ' ' .. tostring(fb.getCurrentAccessToken())"));
		h.lua("fb.login({'public_profile', 'email'})");
		// Login answers later; expect waits for the second event, which has no detail and leaves a
		// token.
		h.expect("session login nil true", "#ev == 2",
				"ev[2].type .. ' ' .. ev[2].phase .. ' ' .. tostring(ev[2].detail) .. ' ' .. tostring(fb.hasAccessToken())");
		// The permissions are sorted because their order is not fixed; the other fields are the
		// fake's values.
		assertEquals("email,public_profile 0 local-app local-token 1000", h.lua("local t = fb.getCurrentAccessToken()"
				+ " table.sort(t.grantedPermissions) return table.concat(t.grantedPermissions, ',') .. ' '"
				+ " .. #t.declinedPermissions .. ' ' .. t.appId .. ' ' .. t.token .. ' ' .. t.userId"));
	}

	@Test
	public void cancelledAndFailedLoginsGiveTheirPhases() throws Exception {
		LuaHarness h = facebook();
		// The fake screen's next result steers the outcome: cancelled here, an error message in
		// the next login.
		FacebookScreen.nextResultCode = Activity.RESULT_CANCELED;
		h.lua("fb.login({'email'})");
		h.expect("loginCancelled nil", "#ev == 1", "ev[1].phase .. ' ' .. tostring(ev[1].detail)");
		FacebookScreen.nextError = "No network";
		h.lua("fb.login({'publish_actions'}, true)");
		h.expect("loginFailed No network", "#ev == 2", "ev[2].phase .. ' ' .. ev[2].detail");
	}

	@Test
	public void graphRequestsGiveTheRawResponseOrTheError() throws Exception {
		LuaHarness h = facebook();
		h.lua("fb.login({'email'})");
		// The login must finish before the request; the value read here is ignored.
		h.await("#ev == 1", "nil");
		h.lua("fb.request('me', 'GET', {fields = 'id'})");
		h.expect("request {\"id\":\"1000\"} nil", "#ev == 2", "ev[2].type .. ' ' .. ev[2].response .. ' ' .. tostring(ev[2].isError)");

		// Logout adds the third event, so the failed request is the fourth and carries the error
		// codes.
		h.lua("fb.logout() fb.request('me/feed', 'POST', {message = 'hi'})");
		h.expect("true Please log in to Facebook again. 104 -1 An access token is required to request this resource.", "#ev == 4",
				"tostring(ev[4].isError) .. ' ' .. ev[4].response .. ' ' .. ev[4]._errorCode .. ' ' .. ev[4]._subErrorCode .. ' ' .. ev[4]._errorMessage");
		// An unsupported method is refused at once as a Lua error.
		String refused = h.lua("local ok, err = pcall(fb.request, 'me', 'PUT', {}) return tostring(ok) .. ' ' .. err");
		assertTrue(refused, refused.startsWith("false") && refused.contains("Unsupported HTTP Method: PUT"));
	}

	@Test
	public void graphRequestsAnswerFromTheRequest() throws Exception {
		LuaHarness h = facebook();
		h.lua("fb.login({'email'})");
		h.await("#ev == 1", "nil");
		h.lua("fb.request('me?fields=name,birthday', 'GET', {}) fb.request('me/feed', 'POST', {message = 'hi', n = 2})");
		h.expect("{\"name\":\"Local User\"}", "#ev == 3", "ev[2].response");
		// The POST answer has the form {"id":"digits"}; those digits name the new post, which is
		// read back with n still a number.
		h.lua("id = ev[3].response:match('^{\"id\":\"(%d+)\"}$') fb.request(id, 'GET', {fields = 'message,n'})");
		h.expect("{\"message\":\"hi\",\"n\":2}", "#ev == 4", "ev[4].response");
		h.lua("fb.request(id, 'DELETE', {}) fb.request(id, 'GET', {})");
		// The delete succeeds, and afterwards the post cannot be read, giving error code 100.
		h.expect("{\"success\":true} true 100", "#ev == 6", "ev[5].response .. ' ' .. tostring(ev[6].isError) .. ' ' .. ev[6]._errorCode");
	}

	@Test
	public void dialogsGiveRecipientsInviteAndPost() throws Exception {
		LuaHarness h = facebook();
		h.lua("fb.showDialog('requests', {to = {'u1', 'u2'}, title = 't', message = 'm', suggestions = {'u3'},"
				+ " data = 'd', objectId = 'o', filter = 'APP_NON_USERS'})");
		// A request dialog answers with its recipients and a request id.
		h.expect("dialog u1,u2 true", "#ev == 1", "ev[1].type .. ' ' .. table.concat(ev[1].response, ',') .. ' ' .. tostring(ev[1].requestId ~= nil)");
		h.lua("fb.showDialog('app_invites', {appLinkURL = 'https://example.com/app', previewImageUrl = 'https://example.com/i.png'})");
		h.expect("true", "#ev == 2", "ev[2].response.didComplete");
		h.lua("fb.showDialog('feed', {link = 'https://example.com'})");
		// A feed post id starts with the user id 1000 and an underscore.
		h.expect("1000_", "#ev == 3", "ev[3].response:sub(1, 5)");
	}

	@Test
	public void dialogsRefuseBadFiltersAndReportCancelsAndUnavailableInvites() throws Exception {
		LuaHarness h = facebook();
		String refused = h.lua("local ok, err = pcall(fb.showDialog, 'requests', {filter = 'FRIENDS'}) return tostring(ok) .. ' ' .. err");
		// A filter the plugin does not support is refused synchronously.
		assertTrue(refused, refused.startsWith("false") && refused.contains("unsupported filter FRIENDS"));

		// Turned off only for this call and restored in finally, so later tests see invites
		// available.
		AppInviteDialog.available = false;
		try {
			h.lua("fb.showDialog('app_invites', {appLinkURL = 'https://example.com/app'})");
		} finally {
			AppInviteDialog.available = true;
		}
		h.expect("true Can't show dialog.", "#ev == 1", "tostring(ev[1].isError) .. ' ' .. ev[1].response");

		FacebookScreen.nextResultCode = Activity.RESULT_CANCELED;
		h.lua("fb.showDialog('requests', {to = {'u1'}})");
		h.expect("true User cancelled", "#ev == 2", "tostring(ev[2].userCancelled) .. ' ' .. ev[2].response");
	}

	@Test
	public void appEventsAreLoggedUnderTheSdkNamesAndDeferredLinksArriveInParts() throws Exception {
		LuaHarness h = facebook();
		// The logger's event list is static, so only the entries added after this point count.
		int before = AppEventsLogger.events.size();
		// fb:logPurchase passes fb as the first argument, which the pcall below repeats by hand.
		assertEquals("fb_mobile_level_achieved fb_currency", h.lua("fb.initAppEvents()"
				+ " local e, p = fb.getPreDefinedEvents(), fb.getEventParameters()"
				+ " fb.track(e.achievedLevel, {[p.level] = '3'})"
				+ " fb.trackWithValue(e.spentCredits, 25, {[p.contentId] = 'sword'})"
				+ " fb:logPurchase(4.99, 'USD')"
				+ " return e.achievedLevel .. ' ' .. p.currency"));
		List<Bundle> events = AppEventsLogger.events.subList(before, AppEventsLogger.events.size());
		assertEquals(3, events.size());
		assertEquals("3", events.get(0).getString("fb_level"));
		assertEquals(25.0, events.get(1).getDouble("_valueToSum"), 0);
		assertEquals("sword", events.get(1).getString("fb_content_id"));
		assertEquals("fb_mobile_purchase", events.get(2).getString("_eventName"));
		assertEquals(4.99, events.get(2).getDouble("_valueToSum"), 0);
		assertEquals("USD", events.get(2).getString("fb_currency"));
		// An unknown currency code makes logPurchase raise an error.
		assertEquals("false", h.lua("return pcall(fb.logPurchase, fb, 1, 'XYZ')"));

		h.lua("fb.fetchDeferredAppLink(function(...) n = select('#', ...) end)");
		// Without a deferred link the callback gets no arguments at all.
		h.expect("0", "n ~= nil", "n");
		AppLinkData.deferredLink = Uri.parse("game://open:8080/level?id=3#top");
		try {
			h.lua("fb.fetchDeferredAppLink(function(l) link = l end)");
		} finally {
			AppLinkData.deferredLink = null;
		}
		// The link arrives split into scheme, host, port, path, query and fragment.
		h.expect("game open 8080 /level id=3 top", "link ~= nil",
				"link.scheme .. ' ' .. link.host .. ' ' .. link.port .. ' ' .. link.path .. ' ' .. link.query .. ' ' .. link.fragment");
	}

	@Test
	public void appsFlyerTracksEventsAndPurchases() {
		LuaHarness h = new LuaHarness();
		// The shared instance keeps its events, so counting starts from the size before.
		List<Map<String, Object>> events = AppsFlyerLib.getInstance().events;
		int before = events.size();
		h.lua("local af = require 'plugin.appsflyer' af.init('dev-key', nil, true)"
				+ " af.logEvent('level_up', {level = 3}) af.logPurchase('gems', 4.99, 'USD')");
		assertEquals("dev-key", AppsFlyerLib.getInstance().devKey);
		assertEquals(before + 2, events.size());
		assertEquals("level_up", events.get(before).get("eventName"));
		// Lua numbers arrive as doubles.
		assertEquals(3.0, ((Map<?, ?>) events.get(before).get("eventValues")).get("level"));
		// The purchase uses the item name as both content type and content id, and revenue is a
		// string.
		Map<String, Object> purchase = new HashMap<>();
		purchase.put("af_revenue", "4.99");
		purchase.put("af_content_type", "gems");
		purchase.put("af_content_id", "gems");
		purchase.put("af_currency", "USD");
		assertEquals("af_purchase", events.get(before + 1).get("eventName"));
		assertEquals(purchase, events.get(before + 1).get("eventValues"));
	}
}
