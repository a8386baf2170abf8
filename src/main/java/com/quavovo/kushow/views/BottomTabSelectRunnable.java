/*
 * When run, passes bottomTab's stored currentItem back into setCurrentItem.
 */
package com.quavovo.kushow.views;

class BottomTabSelectRunnable implements Runnable {
    final BottomTab bottomTab;

    BottomTabSelectRunnable(BottomTab tab) {
        bottomTab = tab;
    }

    @Override
    public void run() {
        bottomTab.setCurrentItem(bottomTab.currentItem);
    }
}
