/*
 * Waits for a like row to get a non-zero height after layout, then unregisters itself and passes
 * that height to the adapter under 2 with the row's position.
 */
package com.quavovo.kushow.ui.adapter;

import android.view.ViewTreeObserver;

class ExpandHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final WorkDetailAdapter adapter;
    final WorkDetailAdapter.LikeViewHolder holder;
    final int position;

    ExpandHeightListener(WorkDetailAdapter adapter, WorkDetailAdapter.LikeViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onGlobalLayout() {
        int likeHeight = holder.itemView.getHeight();
        // A pass that reports height 0 leaves the listener registered, so it runs again on the
        // next layout.
        if (likeHeight != 0) {
            holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            adapter.recordItemHeight(2, position, likeHeight);
        }
    }
}
