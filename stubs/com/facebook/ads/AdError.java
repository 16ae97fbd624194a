// Stand-in for Audience Network's AdError: why an ad failed.
package com.facebook.ads;

public class AdError {
	/**
	 * Always "No fill" here; Audience Network's gives the actual error's message.
	 */
	public String getErrorMessage() {
		return "No fill";
	}
}
