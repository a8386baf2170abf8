/*
 * Background loop for the chorus shoot screen that runs while the activity's running flag stays
 * set. During playback it posts the lyric redraw task to the lyric view about every 30 ms. When
 * not playing it only polls every 300 ms.
 */
package com.quavovo.kushow.ui.activity.video;

class ChorusShootRenderLoop implements Runnable {
    final ChorusShootActivity activity;

    ChorusShootRenderLoop(ChorusShootActivity activity){
        this.activity = activity;
    }


    @Override
    public void run() {
        activity.running = true;

        while (activity.running && !Thread.currentThread().isInterrupted()) {
            try {
                if (!activity.playing) {
                    Thread.sleep(300);
                    continue;
                }
                if (activity.lyricView != null) {
                    activity.lyricView.post(activity.lyricRedrawTask);
                }
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // On interrupt the flag is cleared and the interrupt status restored, so the loop
                // condition stops the thread.
                activity.running = false;
                Thread.currentThread().interrupt();
            }
        }
    }
}
