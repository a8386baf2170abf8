/*
 * When run, passes the layout's stored currentItem back into setCurrentItem.
 */
package com.quavovo.kushow.views;

class TabSelectRunnable implements Runnable {
    final TabLayout tabLayout;

    TabSelectRunnable(TabLayout layout) {
        tabLayout = layout;
    }

    @Override
    public void run() {
        tabLayout.setCurrentItem(tabLayout.currentItem);
    }
}
