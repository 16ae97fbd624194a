/*
 * Runs the billing and networking Lua plugins through LuaHarness. Billing runs against a
 * BillingProcessor whose owned items a test sets with own; networking runs against a MockWebServer
 * on the loopback address. TRANSACTION and ENDED define Lua helpers that read the ev list. Each
 * expect call gives the wanted text, a Lua condition, and the Lua expression meant to produce that
 * text.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.anjlab.android.iab.v3.BillingProcessor;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingNetworkingTest {
	/** The n-th storeTransaction's transaction, described. */
	private static final String TRANSACTION = "function t(n) local x = ev[n].transaction return ev[n].name .. ' ' .. x.state .. ' '"
			+ " .. tostring(x.productIdentifier or x.errorType) end function restored(a, b) local s = {ev[a].transaction.productIdentifier,"
			+ " ev[b].transaction.productIdentifier} table.sort(s) return table.concat(s, ',') end";
	/** The ended event of the n-th request (ids[n]) and the number of its progress events. */
	private static final String ENDED = "function ended(n) for _, e in ipairs(ev) do"
			+ " if e.requestId == ids[n] and e.phase == 'ended' then return e end end end"
			+ " function progress(n) local c, last = 0 for _, e in ipairs(ev) do if e.requestId == ids[n] and e.phase == 'progress'"
			+ " then c, last = c + 1, e.bytesTransferred end end return tostring(c > 0) .. ' ' .. last end ids = {}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final MockWebServer server = new MockWebServer();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; server.url then gives the full address.
		server.start(java.net.InetAddress.getLoopbackAddress(), 0);
	}

	@After
	public void stopServer() throws Exception {
		server.shutdown();
	}

	/**
	 * Every billing test starts from a fresh harness with the plugin required and initialised, its
	 * events going to on.
	 */
	private static LuaHarness store() {
		LuaHarness h = new LuaHarness();
		h.lua(TRANSACTION + " iap = require 'plugin.tpngoogleiap' iap.init(on, 'public-key')");
		return h;
	}

	@Test
	public void productsLoadInBatchesAndUnpaidPurchasesFail() throws Exception {
		LuaHarness h = store();
		// All 25 ids go in one call and all 25 products come back; the first shows its title,
		// price strings, micros and currency.
		h.lua("local ids = {} for i = 1, 25 do ids[i] = 'p' .. i end iap.loadProducts(ids, function(e) products = e.products end)");
		h.expect("25 p1 p1 0.99 $0.99 990000 USD", "products ~= nil", "#products .. ' ' .. products[1].productIdentifier .. ' '"
				+ " .. products[1].title .. ' ' .. products[1].price .. ' ' .. products[1].localizedPrice .. ' '"
				+ " .. products[1].priceAmountMicros .. ' ' .. products[1].priceCurrencyCode");
		// Nothing is owned, so both purchases fail with errorType 1.
		h.lua("iap.purchase('p1') iap.purchaseSubscription('vip1')");
		h.expect("storeTransaction failed 1 storeTransaction failed 1", "#ev == 2", "t(1) .. ' ' .. t(2)");
	}

	@Test
	public void ownedProductsArePurchasedConsumedOnceAndRestored() throws Exception {
		LuaHarness h = store();
		// The app's package name, under which own records the items the store returns as owned.
		String pkg = "br.com.draderex.love";
		BillingProcessor.own(pkg, "gems", false);
		BillingProcessor.own(pkg, "coins", false);
		BillingProcessor.own(pkg, "vip", true);
		h.lua("iap.purchase('gems') iap.purchaseSubscription('vip')");
		h.expect("storeTransaction purchased gems storeTransaction purchased vip true", "#ev == 2",
				"t(1) .. ' ' .. t(2) .. ' ' .. tostring(ev[1].transaction.receipt:find('gems') ~= nil)");
		// Only three events follow. gems is consumed once, since the second consume adds none and
		// ev stays at 5. restore then reports coins and vip; the consumed gems are not restored.
		h.lua("iap.finishTransaction(ev[1].transaction) iap.consumePurchase('gems') iap.consumePurchase('gems') iap.restore()");
		h.expect("consumed restored restored coins,vip", "#ev == 5", "ev[3].transaction.state .. ' ' .. ev[4].transaction.state .. ' '"
				+ " .. ev[5].transaction.state .. ' ' .. restored(4, 5)");
	}

	@Test
	public void requestEndsWithStatusHeadersBodyAndDownloadProgress() throws Exception {
		server.enqueue(new MockResponse().setBody("hello").addHeader("X-Answer", "42"));
		LuaHarness h = new LuaHarness();
		h.lua(ENDED + " net = require 'plugin.tpnnetworking'"
				+ " ids[1] = net.request('" + server.url("/a") + "', 'GET', on, {headers = {['X-Asked'] = 'yes'}, progress = 'download'})");
		// Header names come back lower-cased, so X-Answer is read as x-answer.
		h.expect("200 " + server.url("/a") + " 42 text hello true 5", "ended(1) ~= nil", "ended(1).status .. ' ' .. ended(1).url .. ' '"
				+ " .. ended(1).responseHeaders['x-answer'] .. ' ' .. ended(1).responseType .. ' ' .. ended(1).response .. ' ' .. progress(1)");
		assertEquals("yes", server.takeRequest().getHeader("X-Asked"));
	}

	@Test
	public void filesRedirectsAndTransportFailures() throws Exception {
		File file = new File(folder.getRoot(), "saved.txt");
		File missing = new File(folder.getRoot(), "missing.txt");
		server.enqueue(new MockResponse().setBody("saved body"));
		// A 404 with a filename set: the body comes back as the response, and the file is not
		// created.
		server.enqueue(new MockResponse().setResponseCode(404).setBody("not here"));
		// The POST gets a 307, which RedirectInterceptor follows to /moved with the method and
		// body kept.
		server.enqueue(new MockResponse().setResponseCode(307).addHeader("Location", "/moved"));
		server.enqueue(new MockResponse().setBody("posted"));
		int closedPort;
		// The port is bound and released again, so nothing should be listening when the last
		// request goes there.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		LuaHarness h = new LuaHarness();
		h.lua(ENDED + " net = require 'plugin.tpnnetworking'"
				+ " ids[1] = net.request('" + server.url("/file") + "', 'GET', on, {response = {filename = '" + file + "'}})");
		h.expect("200 nil", "ended(1) ~= nil", "ended(1).status .. ' ' .. tostring(ended(1).response)");
		assertEquals("saved body", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		h.lua("ids[2] = net.request('" + server.url("/none") + "', 'GET', on, {response = {filename = '" + missing + "'}})");
		h.expect("404 not here", "ended(2) ~= nil", "ended(2).status .. ' ' .. ended(2).response");
		assertFalse(missing.exists());

		h.lua("ids[3] = net.request('" + server.url("/post") + "', 'POST', on, {body = 'payload'})");
		h.expect("200 posted", "ended(3) ~= nil", "ended(3).status .. ' ' .. ended(3).response");
		// The first three takes are /file, /none and the original /post; the fourth is the
		// redirected request.
		server.takeRequest();
		server.takeRequest();
		server.takeRequest();
		RecordedRequest redirected = server.takeRequest();
		assertEquals("POST /moved payload", redirected.getMethod() + " " + redirected.getPath() + " " + redirected.getBody().readUtf8());
		// A PUT without a params table sends an empty body.
		server.enqueue(new MockResponse().setBody("put"));
		h.lua("ids[5] = net.request('" + server.url("/put") + "', 'PUT', on)");
		h.expect("200 put", "ended(5) ~= nil", "ended(5).status .. ' ' .. ended(5).response");
		RecordedRequest put = server.takeRequest();
		// "PUT 0": the body has zero bytes.
		assertEquals("PUT 0", put.getMethod() + " " + put.getBodySize());

		h.lua("ids[4] = net.request('http://127.0.0.1:" + closedPort + "/', 'GET', on)");
		// A transport failure ends with isError true and status -1.
		h.expect("true -1", "ended(4) ~= nil", "tostring(ended(4).isError) .. ' ' .. ended(4).status");
	}

	@Test
	public void cancelAndStoppingTheActivityEndRequestsAsErrors() throws Exception {
		// NO_RESPONSE leaves each request hanging, so only cancel or stopping the activity can end
		// it.
		server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
		server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
		LuaHarness h = new LuaHarness();
		h.lua(ENDED + " net = require 'plugin.tpnnetworking'"
				+ " ids[1] = net.request('" + server.url("/slow") + "', 'GET', on) net.cancel(ids[1])");
		h.expect("true -1", "ended(1) ~= nil", "tostring(ended(1).isError) .. ' ' .. ended(1).status");

		h.lua("ids[2] = net.request('" + server.url("/slow") + "', 'GET', on)");
		// Waits until the server has the request, so the stop below hits a request already in
		// flight.
		server.takeRequest(5, TimeUnit.SECONDS);
		// Pausing and stopping the harness's activity ends the pending request as an error with
		// status -1.
		h.controller.pause().stop();
		h.expect("true -1", "ended(2) ~= nil", "tostring(ended(2).isError) .. ' ' .. ended(2).status");
	}
}
