// Stand-in for IronSource's IronSourceError: why a load or show failed.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
	private final String message;

	public IronSourceError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
