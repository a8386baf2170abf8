/*
 * Hides or restores the room chrome when a panel expands or collapses. The top bar slides, and the
 * bottom bar and flower row change visibility.
 */
package com.quavovo.rtmplive.activity;

import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.rtmplive.callback.StateListener;

class LiveShowFlowerToggleListener implements StateListener {
    final LiveShowActivity activity;

    LiveShowFlowerToggleListener(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(boolean expanded) {
        // Expanded hides all three so the panel has the screen. Collapsed reverses each step.
        if (expanded) {
            activity.operationHelper.slideOutUp(activity.topLayout);
            activity.bottomLayout.setVisibility(View.INVISIBLE);
            // The bottom bar goes INVISIBLE and keeps its space, while the flower row goes GONE
            // and gives its space up.
            View hide = activity.findViewById(R.id.liveshow_flower_ll);
            hide.setVisibility(View.GONE);
        } else {
            activity.operationHelper.slideInDown(activity.topLayout);
            activity.bottomLayout.setVisibility(View.VISIBLE);
            View show = activity.findViewById(R.id.liveshow_flower_ll);
            show.setVisibility(View.VISIBLE);
        }
    }
}
