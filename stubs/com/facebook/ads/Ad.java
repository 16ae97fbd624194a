// Stand-in for Audience Network's Ad: an ad of one placement.
package com.facebook.ads;

public interface Ad {
	String getPlacementId();
}
