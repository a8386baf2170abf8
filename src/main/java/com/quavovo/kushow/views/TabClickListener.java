/*
 * Click handler for TabLayout tabs: it selects the clicked tab's index and calls
 * tabClickListener.onTabSelected only when that index differs from the selection read before the
 * click.
 */
package com.quavovo.kushow.views;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final TabLayout tabLayout;

    TabClickListener(TabLayout layout) {
        tabLayout = layout;
    }

    @Override
    public void onClick(View v) {
        TabLayout.TabView item = (TabLayout.TabView) v;
        int oldTab = tabLayout.currentItem;
        int newTab = item.getTabIndex();

        tabLayout.setCurrentItem(newTab);

        if (oldTab != newTab) {
            tabLayout.tabClickListener.onTabSelected(newTab);
        }
    }
}
