package com.quavovo.kushow.views;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds an upward fling that the RecyclerView took while its first item was off screen. Once the
 * list scrolls back to its first item, the rest of the fling goes to the AppBarLayout, which
 * expands, and the listener removes itself.
 */
class PendingFlingListener extends AppBarLayoutFlingBehavior.FlingScrollListener {
    final AppBarLayoutFlingBehavior behavior;
    final CoordinatorLayout coordinatorLayout;
    final AppBarLayout child;
    final View target;
    final float velocityX;
    final float velocityY;

    PendingFlingListener(AppBarLayoutFlingBehavior behavior, CoordinatorLayout coordinatorLayout,
                         AppBarLayout child, View target, float velocityX, float velocityY) {
        behavior.super();
        this.behavior = behavior;
        this.coordinatorLayout = coordinatorLayout;
        this.child = child;
        this.target = target;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (recyclerView.getChildCount() > 0
                && recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0)) == 0) {
            recyclerView.removeOnScrollListener(this);
            AppBarLayoutFlingBehavior.dispatchSuperNestedFling(behavior, coordinatorLayout, child, target,
                    velocityX, velocityY, false);
        }
    }
}
