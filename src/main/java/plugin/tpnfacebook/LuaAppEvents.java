/*
 * Bridges Lua calls to the Facebook App Events logger and to deferred app links. Each public int
 * method takes a LuaState, reads its arguments by position and returns how many values it pushed.
 * initAppEvents fills two lookup maps from Lua-style names to SDK constants, and
 * getEventParameters and getPreDefinedEvents hand those maps to Lua as Java objects; until
 * initAppEvents runs, both maps are empty.
 */
package plugin.tpnfacebook;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.love2d.android.LuaCallback;

public class LuaAppEvents {
	/**
	 * Created once from the constructor's context and shared by every logging method.
	 */
	private final AppEventsLogger logger;
	private Map<String, String> preDefinedEvents = new HashMap<String, String>();
	private Map<String, String> eventParameters = new HashMap<String, String>();
	
	public LuaAppEvents(Context ctx) {
		logger = AppEventsLogger.newLogger(ctx);
	}

	/**
	 * Flattens a Uri into a map for Lua; a component the Uri lacks, such as a query, is stored as
	 * a null value.
	 */
	private Map<String, Object> uriToMap(Uri uri) {
		Map<String, Object> properties = new HashMap<String, Object>();

		properties.put("scheme", uri.getScheme());
		properties.put("host", uri.getHost());
		properties.put("path", uri.getPath());
		properties.put("query", uri.getQuery());
		properties.put("fragment", uri.getFragment());
		properties.put("original", uri.toString());

		int port = uri.getPort();
		// getPort returns -1 when the Uri has no port, so the key is left out rather than set to
		// -1; a Uri with port 8080 gets port = 8080.
		if (port != -1) {
			properties.put("port", port);
		}
		return properties;
	}
	
	public int fetchDeferredAppLink(final LuaState state) {
		// Drops any arguments past the first so the callback sits at index 1 for both the type
		// check and fromLua.
		state.setTop(1);
		state.checkType(1, LuaType.FUNCTION);
		
		final LuaCallback callback = LuaCallback.fromLua(state, 1);
		AppLinkData.fetchDeferredAppLinkData(TPNEnvironment.getActivity().getApplicationContext(),
				new AppLinkData.CompletionHandler() {
			
			@Override
			public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
				// A null result means no deferred link was found, and the callback is then called
				// with no arguments instead of a map.
				if (appLinkData != null) {
					callback.invokeWith(uriToMap(appLinkData.getTargetUri()));
				}
				else callback.invokeWith();
			}
		});
		
		return 0;
	}

	public int getEventParameters(LuaState state) {
		state.pushJavaObject(eventParameters);
		return 1;
	}

	public int getPreDefinedEvents(LuaState state) {
		state.pushJavaObject(preDefinedEvents);
		return 1;
	}

	/**
	 * A repeat call puts the same keys with the same values, so it leaves both maps unchanged.
	 */
	public int initAppEvents(LuaState state) {
		eventParameters.put("contentData", AppEventsConstants.EVENT_PARAM_CONTENT);
		eventParameters.put("contentType", AppEventsConstants.EVENT_PARAM_CONTENT_TYPE);
		eventParameters.put("contentId", AppEventsConstants.EVENT_PARAM_CONTENT_ID);
		eventParameters.put("currency", AppEventsConstants.EVENT_PARAM_CURRENCY);
		eventParameters.put("numItems", AppEventsConstants.EVENT_PARAM_NUM_ITEMS);
		eventParameters.put("paymentInfoAvailable", AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE);
		eventParameters.put("success", AppEventsConstants.EVENT_PARAM_SUCCESS);
		eventParameters.put("registrationMethod", AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD);
		eventParameters.put("level", AppEventsConstants.EVENT_PARAM_LEVEL);
		eventParameters.put("maxRatingValue", AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE);
		eventParameters.put("searchString", AppEventsConstants.EVENT_PARAM_SEARCH_STRING);
		eventParameters.put("description", AppEventsConstants.EVENT_PARAM_DESCRIPTION);
		
		preDefinedEvents.put("viewedContent", AppEventsConstants.EVENT_NAME_VIEWED_CONTENT);
		preDefinedEvents.put("unlockedAchievement", AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT);
		preDefinedEvents.put("spentCredits", AppEventsConstants.EVENT_NAME_SPENT_CREDITS);
		preDefinedEvents.put("searchedContent", AppEventsConstants.EVENT_NAME_SEARCHED);
		preDefinedEvents.put("rated", AppEventsConstants.EVENT_NAME_RATED);
		preDefinedEvents.put("initCheckoutEvent", AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT);
		preDefinedEvents.put("completedTutorial", AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
		preDefinedEvents.put("completedRegistration", AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
		preDefinedEvents.put("addToWishlist", AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST);
		preDefinedEvents.put("addToCart", AppEventsConstants.EVENT_NAME_ADDED_TO_CART);
		preDefinedEvents.put("addPaymentInfo", AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO);
		preDefinedEvents.put("achievedLevel", AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL);
		
		return 0;
	}
	
	public int logPurchase(LuaState state) {
		// Reads arguments 2 and 3; argument 1 is not read. BigDecimal.valueOf uses the double's
		// shortest decimal form, so 4.99 stays exactly 4.99.
		double value = state.checkNumber(2);
		String currency = state.checkString(3);
	 
		// Currency.getInstance throws IllegalArgumentException for a string that is not an ISO
		// 4217 code such as "USD".
		logger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currency));
		return 0;
	}

	public int track(LuaState state) {
		String event = state.checkString(1);
		Bundle params = state.checkBundle(2);

		logger.logEvent(event, params);
		return 0;
	}

	/**
	 * Arguments are event, value and params in that order, and the value goes to logEvent as a
	 * double to be summed.
	 */
	public int trackWithValue(LuaState state) {
		String event = state.checkString(1);
		double value = state.checkNumber(2);
		Bundle params = state.checkBundle(3);
	 
		logger.logEvent(event, value, params);
		return 0;
	}
}
