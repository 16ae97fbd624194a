// Stand-in for Facebook's AppEventsLogger: sends nothing; keeps the logged events in memory, each
// its parameters plus "_eventName" and, when given, "_valueToSum". A purchase is the
// fb_mobile_purchase event with its currency.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
	public static final List<Bundle> events = Collections.synchronizedList(new ArrayList<>());

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	private void log(String eventName, Double valueToSum, Bundle parameters) {
		Bundle event = new Bundle(parameters);
		event.putString("_eventName", eventName);
		if (valueToSum != null) {
			event.putDouble("_valueToSum", valueToSum);
		}
		events.add(event);
	}

	public void logEvent(String eventName, Bundle parameters) {
		log(eventName, null, parameters);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		log(eventName, valueToSum, parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		Bundle parameters = new Bundle();
		parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
		log(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), parameters);
	}
}
