/*
 * When a panel changes state, it hides the tip bubble if it is showing and shows chat only while
 * the panel is collapsed.
 */
package com.quavovo.rtmplive.activity;

import android.view.View;

import com.quavovo.rtmplive.callback.StateListener;

class LiveShowGuideVisibilityListener implements StateListener {
    final LiveShowActivity activity;

    LiveShowGuideVisibilityListener(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(boolean expanded) {
        // Scale-out runs only on a visible bubble, so a hidden one is not animated again.
        if (activity.askGiftView.getVisibility() == View.VISIBLE)
            activity.operationHelper.scaleOutCenter(activity.askGiftView);
        activity.setChatVisible(!expanded);
    }
}
