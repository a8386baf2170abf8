/*
 * Click handler for SpaceTabLayout tabs: it selects the clicked tab's index and calls
 * tabClickListener.onTabClick only when that index differs from the selection read before the
 * click, so re-tapping the current tab sends nothing.
 */
package com.quavovo.kushow.views;

import android.view.View;

class SpaceTabClickListener implements View.OnClickListener {
    final SpaceTabLayout tabLayout;

    SpaceTabClickListener(SpaceTabLayout layout) {
        tabLayout = layout;
    }

    @Override
    public void onClick(View v) {
        SpaceTabLayout.TabItemView item = (SpaceTabLayout.TabItemView) v;
        int oldTab = tabLayout.currentItem;
        int newTab = item.getTabIndex();

        tabLayout.setCurrentItem(newTab);

        if (oldTab != newTab) {
            tabLayout.tabClickListener.onTabClick(newTab);
        }
    }
}
