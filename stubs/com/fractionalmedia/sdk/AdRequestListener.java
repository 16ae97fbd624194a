// Stand-in for AdZone's AdRequestListener: hears one ad request's load and show.
package com.fractionalmedia.sdk;

public interface AdRequestListener {
	void OnClicked(AdRequest adRequest);

	void OnCollapsed(AdRequest adRequest);

	void OnExpanded(AdRequest adRequest);

	void OnFailed(AdRequest adRequest, AdZoneError error);

	void OnLoaded(AdRequest adRequest);

	void OnShowFailed(AdRequest adRequest, AdZoneError error);

	void OnShown(AdRequest adRequest);
}
