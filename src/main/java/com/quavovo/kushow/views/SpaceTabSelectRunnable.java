/*
 * When run, passes the layout's stored currentItem back into setCurrentItem.
 */
package com.quavovo.kushow.views;

class SpaceTabSelectRunnable implements Runnable {
    final SpaceTabLayout tabLayout;

    SpaceTabSelectRunnable(SpaceTabLayout layout) {
        tabLayout = layout;
    }

    @Override
    public void run() {
        tabLayout.setCurrentItem(tabLayout.currentItem);
    }
}
