/*
 * Delayed task posted by LoadMoreRecyclerAdapter's footer that asks the adapter's listener for
 * more items, if one is still set.
 */
package com.quavovo.kushow.ui.adapter;

class RecyclerLoadMoreRunnable implements Runnable {
    final LoadMoreRecyclerAdapter adapter;

    RecyclerLoadMoreRunnable(LoadMoreRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (adapter.listener != null) {
            adapter.listener.onActionDone();
        }
    }
}
