package com.quavovo.rtmplive.customview;

import android.support.v7.widget.RecyclerView;

/**
 * Dragging switches auto-scroll off and cancels a pending resume. Idle re-arms it after 1000 ms.
 * Settling changes nothing.
 */
class CommentScrollListener extends RecyclerView.l {

    final ShowComment comment;
    CommentScrollListener(ShowComment comment)
    {
        this.comment=comment;
    }
    @Override
    public void a(RecyclerView recyclerView, int newState) {
        super.a(recyclerView, newState);
        if(newState==RecyclerView.SCROLL_STATE_DRAGGING){
            comment.autoScroll=false;
            comment.removeCallbacks(comment.autoScrollTask);
        }else if(newState==RecyclerView.SCROLL_STATE_IDLE) {
            comment.postDelayed(comment.autoScrollTask, 1000);
        }
    }
}
