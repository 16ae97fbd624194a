// Stand-in for MoPub's PersonalInfoManager: takes the user's consent.
package com.mopub.common.privacy;

public class PersonalInfoManager {
	/**
	 * Does nothing here, while MoPub records the revoked consent.
	 */
	public void revokeConsent() {
	}
}
