// Stand-in for AdZone's AdZoneError: why a load or show failed.
package com.fractionalmedia.sdk;

public class AdZoneError {
}
