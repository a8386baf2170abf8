/*
 * When run, jumps the pager to page 0 at once, with no smooth-scroll animation.
 */
package com.quavovo.kushow.views;

class AutoScrollResetRunnable implements Runnable {
    final AutoScrollViewPager pager;

    AutoScrollResetRunnable(AutoScrollViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        pager.setCurrentItem(0, false);
    }
}
