/*
 * When run, calls the dispatcher's pageChangeListener.onPageSelected with the position fixed at
 * construction.
 */
package com.quavovo.kushow.views;

class PageSelectRunnable implements Runnable {
    final AutoScrollViewPager.PageChangeDispatcher holder;
    final int position;

    PageSelectRunnable(AutoScrollViewPager.PageChangeDispatcher holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void run() {
        holder.pageChangeListener.onPageSelected(position);
    }
}
