/*
 * Draws a thin grey divider over the top edge of every visible child except the first one on
 * screen. The count uses child indexes, not adapter positions. Each divider runs from 44dp in to
 * the list's right edge and is 0.334dp tall, using the activity's paint.
 */
package com.quavovo.rtmplive.activity;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavovo.kushow.util.DisplayUtil;

class ContributionItemDecoration extends RecyclerView.ItemDecoration {
    final ContributionActivity activity;

    ContributionItemDecoration(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(DisplayUtil.dpToPxFloat(activity, 44), child.getTop(),
                    activity.recyclerView.getWidth(), child.getTop() + DisplayUtil.dpToPxFloat(activity, 0.334f), activity.paint);
        }
    }
}
