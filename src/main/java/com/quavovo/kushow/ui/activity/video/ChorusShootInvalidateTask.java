/*
 * Runnable that redraws the shoot screen's lyric view, and does nothing when the view is null.
 */
package com.quavovo.kushow.ui.activity.video;

class ChorusShootInvalidateTask implements Runnable {
    final ChorusShootActivity activity;

    ChorusShootInvalidateTask(ChorusShootActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        if (activity.lyricView != null) {
            activity.lyricView.invalidate();
        }
    }
}
