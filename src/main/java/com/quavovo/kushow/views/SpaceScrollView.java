/*
 * A ScrollView that hands vertical moves to its content once it has scrolled within 5 px of a
 * fixed threshold. It records the raw Y on ACTION_DOWN. On each MOVE past the threshold it
 * declines to intercept when the finger goes up or when the ScrollTopListener reports the inner
 * list is not at its top, so the list scrolls instead.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.quavovo.kushow.R;

/**
 * 个人空间滚动界面.
 *
 */
public class SpaceScrollView extends ScrollView {
    private ScrollTopListener topListener;
    private int lastTouchY;
    /**
     * Pixel size of the _420px dimension, the scroll offset at which the content takes over.
     */
    private int topThreshold;

    public SpaceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        topThreshold = context.getResources().getDimensionPixelSize(R.dimen._420px);
    }


    public interface ScrollTopListener {
        /**
         * 若ScrollView其内部的ListView处于顶部时，返回true.
         */
        boolean isListAtTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = e.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int newTouchY = (int) e.getRawY();
                int delta = newTouchY - lastTouchY;

                // Example: threshold 420 and scrollY 416 satisfies 416 >= 415; then an upward move
                // (delta < 0) or a list not at its top returns false. topListener must be set
                // before any move reaches this line.
                if (isScrolledNearTop() && (delta < 0 || (!topListener.isListAtTop()))) {
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(e);
    }


    /**
     * ScrollView是否已滚动到阈值位置.
     *
     * @return boolean
     */
    private boolean isScrolledNearTop() {
        return this.getScrollY() >= topThreshold - 5;
    }

    public void setOnScrollListTopListener(ScrollTopListener topListener) {
        this.topListener = topListener;
    }
}
