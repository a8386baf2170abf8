/*
 * Delayed task posted by LoadMoreAdapter's footer that asks the adapter's listener for more items.
 */
package com.quavovo.kushow.ui.adapter;

class LoadMoreRunnable implements Runnable {
    final LoadMoreAdapter adapter;

    LoadMoreRunnable(LoadMoreAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (adapter.listener != null) {
            adapter.listener.onActionDone();
        }
    }
};
