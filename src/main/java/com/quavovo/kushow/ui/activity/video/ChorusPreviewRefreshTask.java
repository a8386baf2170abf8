/*
 * Runnable that rebuilds the preview player by releasing the current player first and then
 * preparing a new one.
 */
package com.quavovo.kushow.ui.activity.video;

class ChorusPreviewRefreshTask implements Runnable {

    final ChorusPreviewActivity activity;

    ChorusPreviewRefreshTask(ChorusPreviewActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.releasePlayer();
        activity.preparePlayer();
    }
}
