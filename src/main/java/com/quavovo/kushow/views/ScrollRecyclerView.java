/*
 * A RecyclerView nested in a ScrollView that decides, touch by touch, whether the outer ScrollView
 * may take the gesture. On ACTION_DOWN it blocks the parent when its own top on screen has reached
 * listViewMaxTop. During ACTION_MOVE it releases the parent again only when the finger moves down
 * and the first item is fully visible. Both checks go through the ScrollView given to
 * setScrollView, so that setter must be called before any touch arrives.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** 说明: 嵌套在ScrollView中的RecyclerView.<br>
 * 如果RecyclerView置顶，禁止ScrollView滚动.<br>
 * 当RecyclerView置顶、向下滑动且第一项可见时，允许ScrollView滚动. */

public class ScrollRecyclerView extends RecyclerView {

    /**
     * Raw screen Y of the previous touch point; 0 means no gesture is in progress, since UP and
     * CANCEL reset it to 0.
     */
    private int lastTouchY;
    /**
     * Receives the requestDisallowInterceptTouchEvent calls; it must be set before touches or
     * disallowParentIntercept fails.
     */
    private ScrollView parentScrollView;
    /**
     * Screen Y at or above which the list counts as pinned to the top; compared against
     * getLocationOnScreen's y value.
     */
    private int listViewMaxTop;

    public ScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }

    public void setListViewMaxTop(int listViewMaxTop) {
        this.listViewMaxTop = listViewMaxTop;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //如果RecyclerView的top不超过listViewMaxTop, 禁止ScrollView滚动
                int[] pos = new int[2];
                getLocationOnScreen(pos);
                // pos[1] is the view's top edge in screen pixels, e.g. a top at 180 with
                // listViewMaxTop 200 blocks the parent.
                if (pos[1] <= listViewMaxTop) {
                    disallowParentIntercept(true);
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int newTouchY = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //保存第一个点
                lastTouchY = newTouchY;
                break;
            case MotionEvent.ACTION_MOVE:
                //如果列表置顶且向下滑动
                int[] pos = new int[2];
                getLocationOnScreen(pos);
                // lastTouchY - newTouchY < 0 means the finger moved down, e.g. 500 - 520 = -20;
                // the lastTouchY != 0 test skips moves without a recorded start point.
                if (pos[1] <= listViewMaxTop
                        && lastTouchY != 0
                        && lastTouchY - newTouchY < 0) {
                    //如果RecyclerView的第一项可见，允许ScrollView滚动
                    if (getFirstVisiblePosition() == 0) {
                        disallowParentIntercept(false);
                    }
                }
                //保存当前点
                lastTouchY = newTouchY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //重置Y
                lastTouchY = 0;
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Returns 0 for layout managers other than LinearLayoutManager, so those always count as
     * showing the first item; findFirstCompletelyVisibleItemPosition yields -1 when no item is
     * fully visible.
     */
    private int getFirstVisiblePosition() {
        int firstVisiblePosition = 0;
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        }
        return firstVisiblePosition;
    }

    private void disallowParentIntercept(boolean disAllow) {
        parentScrollView.requestDisallowInterceptTouchEvent(disAllow);
    }
}
