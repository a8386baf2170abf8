package com.quavovo.kushow.views.video;

import android.view.ViewTreeObserver;

/**
 * Runs once, after the view first has a width, and builds the ring's geometry from its size.
 */
class ProgressLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ProgressView view;

    ProgressLayoutListener(ProgressView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        if (view.getWidth() == 0) {
            return;
        }
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        view.updateLayout();
        view.invalidate();
    }
}
