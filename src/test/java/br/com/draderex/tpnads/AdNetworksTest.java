/*
 * Exercises the Lua ad modules through LoveActivity's LuaState. Before each test, setUp installs
 * an idle global that runs the main looper, then loads HARNESS. Each test runs Lua chunks that
 * init, cache and show ads, then compare the collected log with the expected text. Mismatches pile
 * up in bad, and done raises them all at once, so one failing module does not hide the others. Two
 * tests go further: one sets static failure flags on SDK classes, and one drives a banner module
 * built in Java.
 */
package br.com.draderex.tpnads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.draderex.love.LoveActivity;

import com.mediabrix.android.api.MediabrixAPI;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The ad networks as a game uses them: `require "plugin.x"`, init, cache, show, and what Lua hears.
 * Each callback a module offers logs "Name args" (register/Callback cut off) into `log`.
 */
@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {
	/**
	 * settle runs the main looper and then flushes the queued native callbacks; work posted to the
	 * looper and callbacks waiting in the queue reach log only through both. net wraps each
	 * register* function: registerInterstitialClosedCallback called with "a", for example, logs
	 * "InterstitialClosed a", and nil arguments log as "nil". init runs only when params are
	 * given, so a test can call it itself under pcall. check compares and then empties log. The
	 * Java "\\n" becomes a Lua "\n" escape. P holds valid init params for each module.
	 */
	private static final String HARNESS = """
			log, bad = {}, {}
			persist = require "plugin.tpnpersistence"
			function settle() idle() _flushNativeCallbacks() end
			function net(name, params)
			  local m = require("plugin." .. name)
			  for k, f in pairs(m) do
			    if k:find("^register") then
			      local n = k:gsub("^register", ""):gsub("Callback$", "")
			      f(function(...)
			        local t = {n}
			        for i = 1, select("#", ...) do t[#t + 1] = tostring((select(i, ...))) end
			        log[#log + 1] = table.concat(t, " ")
			      end)
			    end
			  end
			  if params then m.init(params) settle() end
			  return m
			end
			function check(name, want)
			  local got = table.concat(log, ", ")
			  if got ~= want then bad[#bad + 1] = name .. ": got [" .. got .. "]" end
			  log = {}
			end
			function done() assert(#bad == 0, table.concat(bad, "\\n")) end
			P = {
			  tpnadzone = {interstitialIds = {a = "z1"}, incentivizedIds = {s = "z2"}, incentivizedScreen = "s"},
			  tpnapplovin = {incentivizedScreen = "s"}, tpnchartboost = {appId = "c", appSignature = "sig"},
			  tpnfacebookaudience = {}, tpnleadbolt = {appId = "l"}, tpnmobvista = {appId = "m", appKey = "k"},
			  tpnmediabrix = {appId = "b", interstitialZone = "a", incentivizedZone = "r"},
			  tpnmopub = {validPlacementId = "a"}, tpnsupersonic = {userId = "u", appKey = "k"},
			  tpnunityads = {appId = "u", incentivizedPlacementIds = {"r"}}, tpnvungle = {appId = "v", placementIds = {"a", "r"}},
			}
			""";

	/**
	 * Both are set in setUp. Every chunk in a test shares this LuaState, so globals set in one
	 * chunk are seen by later ones.
	 */
	private ActivityController<LoveActivity> controller;
	private LuaState L;

	@Before
	public void setUp() throws Exception {
		// setup() takes the activity through create, start and resume before any ad code runs.
		controller = Robolectric.buildActivity(LoveActivity.class).setup();
		L = controller.get().getLuaState();
		// The Lua global idle runs pending main-looper tasks and returns no values to Lua.
		L.pushJavaFunction(state -> {
			shadowOf(Looper.getMainLooper()).idle();
			return 0;
		});
		L.setGlobal("idle");
		lua(HARNESS);
	}

	/**
	 * Results are discarded. An error raised inside the chunk, such as done's assert, comes out of
	 * call as an exception and fails the test.
	 */
	private void lua(String code) throws Exception {
		L.load(new ByteArrayInputStream(code.getBytes(StandardCharsets.UTF_8)), "=test");
		L.call(0, 0);
	}

	/**
	 * For each module: cache "a", record readiness, show, record the persisted impressionClicked
	 * flag, then show a second time, so each expected string covers both shows. A module may still
	 * report ready false after announcing availability, as the tpnmobvista row does. tpnunityads
	 * logs a fresh availability after each close and "clicked nil".
	 */
	@Test
	public void interstitialsOnElevenNetworks() throws Exception {
		lua("""
				for _, c in ipairs{
				  {"tpnadzone",
				   "InterstitialAvailabilityChanged a true, ready true, VideoStarted, InterstitialClicked, InterstitialClosed a, VideoEnded, clicked true"}, {"tpnapplovin",
				   "InterstitialAvailabilityChanged a true, ready true, VideoStarted, InterstitialClicked, VideoEnded, InterstitialClosed nil, clicked true, InterstitialClosed a"}, {"tpnchartboost",
				   "InterstitialLoaded true a, ready true, VideoStarted, InterstitialClicked, InterstitialClosed nil, VideoEnded, clicked true, InterstitialClosed nil"}, {"tpnfacebookaudience",
				   "InterstitialAvailabilityChanged a true, ready true, InterstitialClicked, InterstitialClosed a, clicked true, InterstitialClosed a"},
				  {"tpnleadbolt",
				   "InterstitialLoaded true a, ready true, InterstitialClicked, InterstitialClosed nil, clicked true"}, {"tpnmediabrix",
				   "InterstitialLoaded true nil, ready true, InterstitialClicked, InterstitialClosed nil, clicked true"}, {"tpnmobvista",
				   "InterstitialAvailabilityChanged a true, ready false, InterstitialClicked, InterstitialClosed a, clicked true, InterstitialClosed a"}, {"tpnmopub",
				   "InterstitialAvailabilityChanged a true, ready true, InterstitialClicked, InterstitialClosed a, clicked true, InterstitialClosed a"},
				  {"tpnsupersonic",
				   "IncentivizedInterstitialAvailabilityChanged true, InterstitialLoaded true nil, ready true, InterstitialClicked, InterstitialClosed nil, clicked true"}, {"tpnunityads",
				   "InterstitialAvailabilityChanged a true, ready false, VideoStarted, InterstitialClosed a, VideoEnded, InterstitialAvailabilityChanged a true, clicked nil, VideoStarted, InterstitialClosed a, VideoEnded, InterstitialAvailabilityChanged a true"}, {"tpnvungle",
				   "InterstitialAvailabilityChanged a true, ready true, VideoStarted, InterstitialClicked, InterstitialClosed a, VideoEnded, clicked true, InterstitialClosed a"},
				} do
				  local m = net(c[1], P[c[1]])
				  m.cacheInterstitial("a") settle()
				  log[#log + 1] = "ready " .. tostring(m.hasInterstitialReady("a"))
				  m.showInterstitial("a") settle()
				  log[#log + 1] = "clicked " .. tostring(persist.retrieveKey("impressionClicked"))
				  m.showInterstitial("a") settle()
				  check(c[1], c[2])
				end
				done()
				""");
	}

	/**
	 * The first loop caches "r" and calls show twice in one frame. Modules whose params name an
	 * incentivizedScreen log that screen instead, so tpnadzone and tpnapplovin report "s". The
	 * second loop covers the three rewarded interstitials that take no placement. Last comes more
	 * games: the show before enableMoreGamesCache logs MoreGamesFailed, and the one after logs
	 * MoreGamesClosed.
	 */
	@Test
	public void rewardedAdsRewardedInterstitialsAndMoreGames() throws Exception {
		lua("""
				for _, c in ipairs{
				  {"tpnadzone",
				   "IncentivizedAvailabilityChanged s true, VideoStarted, IncentivizedClicked s, IncentivizedClosed s true true, VideoEnded, clicked true"}, {"tpnapplovin",
				   "IncentivizedAvailabilityChanged s true, VideoStarted, VideoEnded, IncentivizedClosed s true true, clicked nil"}, {"tpnfacebookaudience",
				   "IncentivizedAvailabilityChanged r true, IncentivizedClosed r false true, IncentivizedClicked r, IncentivizedClosed r true true, clicked true"}, {"tpnmobvista",
				   "IncentivizedAvailabilityChanged r true, IncentivizedClosed r false true, IncentivizedClicked r, IncentivizedClosed r true true, clicked true"},
				  {"tpnmopub",
				   "IncentivizedAvailabilityChanged r true, IncentivizedClosed r false true, VideoStarted, IncentivizedClicked r, IncentivizedClosed r true true, clicked true"}, {"tpnunityads",
				   "IncentivizedAvailabilityChanged r true, IncentivizedClosed r false true, VideoStarted, IncentivizedClosed r true true, VideoEnded, IncentivizedAvailabilityChanged r true, clicked nil"}, {"tpnvungle",
				   "IncentivizedAvailabilityChanged r true, VideoStarted, IncentivizedClicked r, IncentivizedClosed r true true, VideoEnded, IncentivizedClosed r false false, clicked true"},
				} do
				  local m = net(c[1], P[c[1]])
				  m.cacheIncentivized("r") settle()
				  m.showIncentivized("r") m.showIncentivized("r") settle()
				  log[#log + 1] = "clicked " .. tostring(persist.retrieveKey("impressionClicked"))
				  check(c[1], c[2])
				end
				for _, c in ipairs{{"tpnchartboost",
				   "IncentivizedInterstitialLoaded true, ready true, VideoStarted, IncentivizedInterstitialClicked, IncentivizedInterstitialClosed true, VideoEnded, IncentivizedInterstitialLoaded false, clicked true"}, {"tpnmediabrix",
				   "IncentivizedInterstitialLoaded true, ready true, IncentivizedInterstitialClicked, IncentivizedInterstitialClosed true, clicked true"}, {"tpnsupersonic",
				   "IncentivizedInterstitialAvailabilityChanged true, ready true, IncentivizedInterstitialClicked, IncentivizedInterstitialClosed true, IncentivizedInterstitialFailed, clicked true"}} do
				  local m = net(c[1], P[c[1]])
				  m.cacheIncentivizedInterstitial() settle()
				  log[#log + 1] = "ready " .. tostring(m.hasIncentivizedInterstitialReady())
				  m.showIncentivizedInterstitial() m.showIncentivizedInterstitial() settle()
				  log[#log + 1] = "clicked " .. tostring(persist.retrieveKey("impressionClicked"))
				  check(c[1], c[2])
				end
				local m = net("tpnchartboost", P.tpnchartboost)
				m.showMoreGames() settle()
				m.enableMoreGamesCache() settle()
				m.showMoreGames() settle()
				check("more games", "MoreGamesFailed, MoreGamesClosed")
				done()
				""");
	}

	/**
	 * Both caches are issued before a single settle, yet each callback keeps its own name:
	 * "InterstitialLoaded true menu, InterstitialLoaded true level". For mobvista, log is cleared
	 * after caching, so only the show of r1 is compared.
	 */
	@Test
	public void twoPlacementsCachedInOneFrameKeepTheirOwnNames() throws Exception {
		lua("""
				local leadbolt = net("tpnleadbolt", P.tpnleadbolt)
				leadbolt.cacheInterstitial("menu") leadbolt.cacheInterstitial("level") settle()
				check("leadbolt", "InterstitialLoaded true menu, InterstitialLoaded true level")
				local mobvista = net("tpnmobvista", P.tpnmobvista)
				mobvista.cacheIncentivized("r1") mobvista.cacheIncentivized("r2") settle()
				log = {}
				mobvista.showIncentivized("r1") settle()
				check("mobvista", "IncentivizedClicked r1, IncentivizedClosed r1 true true")
				done()
				""");
	}

	@Test
	public void adsThatAreSkippedUncachedOrFailToShowStillClose() throws Exception {
		// Unity without incentivizedPlacementIds still runs the interstitial flow. Showing on
		// mobvista what was never cached closes at once with the reward false. mobvista and
		// mediabrix are globals, not locals, so the second chunk can still reach them; log is
		// cleared after each cache so the later checks see only the shows.
		lua("""
				local unity = net("tpnunityads", {appId = "u"})
				unity.cacheInterstitial("a") unity.showInterstitial("a") settle()
				check("unity without rewarded ids", "InterstitialAvailabilityChanged a true, VideoStarted, InterstitialClosed a, VideoEnded, InterstitialAvailabilityChanged a true")
				mobvista = net("tpnmobvista", P.tpnmobvista)
				mobvista.showInterstitial("x") mobvista.showIncentivized("y") settle()
				check("mobvista uncached", "InterstitialClosed x, IncentivizedClosed y false true")
				mobvista.cacheIncentivized("r") settle()
				log = {}
				mediabrix = net("tpnmediabrix", P.tpnmediabrix)
				mediabrix.cacheIncentivizedInterstitial() settle()
				log = {}
				""");
		// These static switches make the SDK classes fail a show and close early. The finally
		// block resets them, since static state would otherwise carry into later tests.
		MVRewardVideoHandler.showFails = true;
		MediabrixAPI.getInstance().closedEarly = true;
		try {
			lua("""
					mobvista.showIncentivized("r") settle()
					check("mobvista show failed", "IncentivizedClosed r false true")
					mediabrix.showIncentivizedInterstitial() settle()
					check("mediabrix closed early", "IncentivizedInterstitialClicked, IncentivizedInterstitialClosed false")
					done()
					""");
		} finally {
			MVRewardVideoHandler.showFails = false;
			MediabrixAPI.getInstance().closedEarly = false;
		}
	}

	/**
	 * Each row gives a module, bad params and a text that the init error must contain, matched as
	 * plain text. vungle is a global so the chunks after the pause can use it.
	 */
	@Test
	public void initParametersAndLifecycle() throws Exception {
		lua("""
				for _, c in ipairs{
				  {"tpnadzone", {}, "Missing interstitialIds"}, {"tpnadzone", {interstitialIds = {}}, "Missing incentivizedIds"},
				  {"tpnadzone", {interstitialIds = {}, incentivizedIds = {}}, "Missing incentivizedScreen"},
				  {"tpnapplovin", {}, "Missing incentivizedScreen"}, {"tpnvungle", {}, "appId must not be null"},
				  {"tpnvungle", {appId = "v"}, "placementIds must not be null"},
				} do
				  local ok, err = pcall(net(c[1]).init, c[2])
				  if ok or not err:find(c[3], 1, true) then bad[#bad + 1] = c[1] .. ": " .. tostring(err) end
				end
				done()
				vungle = net("tpnvungle", P.tpnvungle)
				vungle.cacheIncentivized("r") settle()
				""");
		// Paused, the SDK holds the ad's playback until the activity resumes.
		controller.pause();
		// While the activity is paused, only the availability event arrives; the show is held.
		lua("vungle.showIncentivized('r') settle() check('paused', 'IncentivizedAvailabilityChanged r true')");
		controller.resume();
		// On resume, one settle delivers the held playback events in order.
		lua("settle() check('resumed', 'VideoStarted, IncentivizedClicked r, IncentivizedClosed r true true, VideoEnded') done()");
	}

	/**
	 * bannerLoader is a TPNAdNetwork pushed as a Java function, and calling it from Lua with
	 * "banners" gives the module b. Its provider returns the same View for every location, so the
	 * test can check where that view ends up.
	 */
	@Test
	public void bannersFromTheCallersProvider() throws Exception {
		View banner = new View(controller.get());
		L.pushJavaFunction(new TPNAdNetwork() {
			@Override
			protected void addWrappers() {
				wrappers.add(new BannerWrapper(new BannerHelper(location -> banner)));
			}

			@Override
			protected void init(Bundle params) {
			}
		});
		L.setGlobal("bannerLoader");
		// showBanner right after prepareBanner fails because the banner is prepared only after a
		// settle. Once it is shown, a second show fails while the first is visible. fails requires
		// an error containing the given message.
		lua("""
				b = bannerLoader("banners")
				function fails(f, msg, ...)
				  local ok, err = pcall(f, ...)
				  if ok or not err:find(msg, 1, true) then bad[#bad + 1] = msg .. ": " .. tostring(err) end
				end
				b.prepareBanner("top")
				fails(b.showBanner, "don't have a prepared banner", "top", 48)
				settle()
				b.showBanner("top", 48)
				fails(b.showBanner, "already have a visible banner", "top", 48)
				settle()
				done()
				""");
		// The view was added to the activity's content view, with the rule aligning it to the
		// parent's top for the "top" location.
		assertSame(controller.get().getContentView(), banner.getParent());
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
		// Destroying removes the view from its parent; a second destroy errors because nothing is
		// visible.
		lua("b.destroyShownBanner() fails(b.destroyShownBanner, \"don't have a visible banner\") settle() done()");
		assertNull(banner.getParent());
	}
}
