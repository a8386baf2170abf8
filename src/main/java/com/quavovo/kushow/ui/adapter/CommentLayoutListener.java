/*
 * Waits until a comment row has a non-zero height after layout, then reports that height to the
 * adapter's recordItemHeight under kind 1 for the row's position.
 */
package com.quavovo.kushow.ui.adapter;

import android.view.ViewTreeObserver;

class CommentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final WorkDetailAdapter adapter;
    final WorkDetailAdapter.CommentViewHolder holder;
    final int position;

    CommentLayoutListener(WorkDetailAdapter adapter, WorkDetailAdapter.CommentViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onGlobalLayout() {
        int commentH = holder.itemView.getHeight();
        if (commentH != 0) {
            // The listener unregisters before reporting, so the height is recorded once, while
            // layout passes with a zero height leave it registered.
            holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            adapter.recordItemHeight(1, position, commentH);
        }
    }
}
