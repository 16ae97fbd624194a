// Stand-in for IronSource's IronSourceError: a load or show failed.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
