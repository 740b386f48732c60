/*
 * Passes each TabHost tab change to the host fragment's onTabSelected, which builds that tab's
 * content.
 */
package ru.calbeto.taxi.driver.fragments;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener {
	final ConnectedFragment host;
	TabChangeListener(ConnectedFragment host) {
	  this.host = host;
	}
	@Override
	public void onTabChanged(String tabId) {
		host.onTabSelected(tabId);
		
	}

}
