/*
 * When the tab changes, records the tab's index on the activity and invalidates the options menu
 * so that it is rebuilt for the new tab.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener {
    final SelectMfpActivity activity;

    TabChangeListener(SelectMfpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(final String tabId) {
        activity.currentTabId = activity.getTabIndex(tabId);
        activity.invalidateOptionsMenu();
    }
}
