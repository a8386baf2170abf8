/*
 * Gives every comment row a 3.67 dp top offset, converted to pixels with the ShowComment's
 * context. The other offsets stay at zero, so rows are spaced only from above.
 */
package com.quavovo.rtmplive.customview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavovo.kushow.util.DisplayUtil;

class CommentItemDecoration extends RecyclerView.ItemDecoration {

    final ShowComment comment;
    CommentItemDecoration(ShowComment comment)
    {
        this.comment=comment;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = DisplayUtil.dpToPx(comment.getContext(), 3.67f);
    }
}
