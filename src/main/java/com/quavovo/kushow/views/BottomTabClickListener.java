/*
 * Click handler for BottomTab items: it selects the clicked item's position and calls
 * tabSelectedListener only when that position differs from the selection read before the click.
 */
package com.quavovo.kushow.views;

import android.view.View;

class BottomTabClickListener implements View.OnClickListener {
    final BottomTab bottomTab;

    BottomTabClickListener(BottomTab tab) {
        bottomTab = tab;
    }

    @Override
    public void onClick(View v) {
        BottomTab.TabItem item = (BottomTab.TabItem) v;
        int oldTab = bottomTab.currentItem;
        int newTab = item.getPosition();

        bottomTab.setCurrentItem(newTab);

        if (oldTab != newTab) {
            bottomTab.tabSelectedListener.onTabSelected(newTab);
        }
    }
}
