/*
 * Pauses comment auto-scrolling while the user drags the list, and schedules the resume task one
 * second after the list comes to rest.
 */
package com.quavovo.rtmplive.customview;

import android.support.v7.widget.RecyclerView;

class CommentScrollListener extends RecyclerView.OnScrollListener {

    final ShowComment comment;
    CommentScrollListener(ShowComment comment)
    {
        this.comment=comment;
    }
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if(newState==RecyclerView.SCROLL_STATE_DRAGGING){
            comment.autoScroll=false;
            // Clearing the flag alone is not enough, because a resume task posted at an earlier
            // idle would turn auto-scroll back on during the drag.
            comment.removeCallbacks(comment.autoScrollTask);
        }else if(newState==RecyclerView.SCROLL_STATE_IDLE) {
            // The settling state is ignored, so the delay counts from the moment all scrolling
            // stops.
            comment.postDelayed(comment.autoScrollTask, 1000);
        }
    }
}
