/*
 * Dismisses the watcher list dialog when its slide-out animation ends, so the panel leaves the
 * screen before the window closes.
 */
package com.quavovo.rtmplive.dialog;

import android.view.animation.Animation;

class SlideOutAnimationListener implements Animation.AnimationListener {
    final WatcherListDialog dialog;

    SlideOutAnimationListener(WatcherListDialog watcherListDialog) {
        dialog = watcherListDialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        dialog.dismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
