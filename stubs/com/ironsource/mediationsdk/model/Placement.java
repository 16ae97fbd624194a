// Stand-in for IronSource's Placement: where a rewarded video was shown.
package com.ironsource.mediationsdk.model;

public class Placement {
}
