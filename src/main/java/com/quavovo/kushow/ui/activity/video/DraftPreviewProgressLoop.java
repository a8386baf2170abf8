/*
 * Background loop for draft preview that posts the update runnable to the lyric view about every
 * 30 ms while the running flag is set. Unlike the shoot loop, it does not slow down when playback
 * stops.
 */
package com.quavovo.kushow.ui.activity.video;

class DraftPreviewProgressLoop implements Runnable {
    final DraftPreviewActivity activity;

    DraftPreviewProgressLoop(DraftPreviewActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.running = true;

        while (activity.running && !Thread.currentThread().isInterrupted()) {
            try {
                if (activity.mLyricView != null) {
                    activity.mLyricView.post(activity.updateRunnable);
                }
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // On interrupt the flag is cleared and the interrupt status restored, so the loop
                // exits on its next check.
                activity.running = false;
                Thread.currentThread().interrupt();
            }
        }
    }
}
