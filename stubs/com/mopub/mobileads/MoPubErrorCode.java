// Stand-in for MoPub's MoPubErrorCode: why a load or playback failed.
package com.mopub.mobileads;

public enum MoPubErrorCode { NO_FILL }
