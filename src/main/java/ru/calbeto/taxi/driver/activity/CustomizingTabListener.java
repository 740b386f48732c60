package ru.calbeto.taxi.driver.activity;

import android.widget.TabHost;

 /**
  * Every tab change passes the new tab's id to showTab on the customizing activity.
  */
 class CustomizingTabListener implements TabHost.OnTabChangeListener {
    final ActivityCustomizing customizing;

    CustomizingTabListener(ActivityCustomizing customizing) {
        this.customizing = customizing;
    }

    @Override
    public void onTabChanged(String tabId) {
        customizing.showTab(tabId);
    }
}
