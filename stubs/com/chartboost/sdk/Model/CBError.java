// Stand-in for Chartboost's CBError: the kinds of click and impression errors.
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBClickError { INTERNAL }

	/**
	 * Only NO_AD_FOUND here; Chartboost's enum has more kinds of impression error.
	 */
	public enum CBImpressionError { NO_AD_FOUND }
}
