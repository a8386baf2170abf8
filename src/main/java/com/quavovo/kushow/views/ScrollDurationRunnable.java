/*
 * When run, sets the pager's scroller duration scale to the captured value, which affects scrolls
 * started after that point.
 */
package com.quavovo.kushow.views;

class ScrollDurationRunnable implements Runnable {
    final AutoScrollViewPager pager;
    final double scale;

    ScrollDurationRunnable(AutoScrollViewPager pager, double scale) {
        this.pager = pager;
        this.scale = scale;
    }

    @Override
    public void run() {
        pager.scroller.setDurationScale(scale);
    }
}
