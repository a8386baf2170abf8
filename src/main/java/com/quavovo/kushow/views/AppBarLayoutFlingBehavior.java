/*
 * Adjusts how an AppBarLayout reacts to nested flings coming from a scrolling child. Each
 * onNestedPreScroll records whether the last scroll step moved down. onNestedFling then forces the
 * fling velocity's sign to match that direction. For a negative fling from a RecyclerView whose
 * first laid-out child is past position 0, it marks the fling consumed and registers a
 * PendingFlingListener on that RecyclerView, keeping at most one at a time. A new ACTION_DOWN in
 * onInterceptTouchEvent unregisters that listener.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AppBarLayoutFlingBehavior extends AppBarLayout.Behavior {
    private RecyclerView recyclerView;
    private FlingScrollListener flingListener;
    /**
     * Set from the sign of dy on every onNestedPreScroll: true only when the last pre-scroll had
     * dy > 0, false for dy of 0 or less.
     */
    private boolean scrollingDown;

    // Lets the deferred fling listener run the superclass fling handling
    static boolean dispatchSuperNestedFling(AppBarLayoutFlingBehavior behavior, CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        return behavior.superNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    public AppBarLayoutFlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        // The sign is made to agree with the last pre-scroll. For example, 3000 with scrollingDown
        // false becomes -3000, and -3000 with scrollingDown true becomes 3000; a velocity of 0
        // passes unchanged.
        if ((velocityY > 0.0F && !scrollingDown) || (velocityY < 0.0F && scrollingDown)) {
            velocityY = velocityY * -1.0F;
        }

        if (target instanceof RecyclerView && velocityY < 0.0F) {
            RecyclerView recyclerView = (RecyclerView) target;
            // Overwrites the caller's consumed flag: it is true when the first attached child's
            // layout position is above 0. For example, position 5 gives true and position 0 gives
            // false.
            consumed = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0)) > 0;
            if (consumed) {
                // At most one pending listener is kept: the previous one is removed from the
                // RecyclerView it was stored with, before it is replaced.
                if (flingListener != null && this.recyclerView != null)
                    this.recyclerView.removeOnScrollListener(flingListener);

                // The listener is built with the already sign-corrected velocity and the same
                // fling arguments.
                flingListener = new PendingFlingListener(this, coordinatorLayout, child, target, velocityX, velocityY);
                recyclerView.addOnScrollListener(flingListener);
                // Kept so that a later replacement or touch-down removes the listener from the
                // same RecyclerView it was added to.
                this.recyclerView = recyclerView;
            }
        }
        // The superclass receives the possibly flipped velocity and the recomputed consumed flag.
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // Action 0 is ACTION_DOWN. A new touch removes the stored listener, as onNestedFling
        // does before replacing it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (flingListener != null && recyclerView != null) {
                recyclerView.removeOnScrollListener(flingListener);
            }
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        scrollingDown = dy > 0;
    }

    /**
     * Declared type of flingListener, so PendingFlingListener must be a subtype of it; its own
     * onScrolled only delegates to the base class.
     */
    class FlingScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * Calls the superclass fling directly, bypassing the velocity flipping and listener setup in
     * the override above. The static dispatchSuperNestedFling reaches it through this method.
     */
    private boolean superNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }
}
