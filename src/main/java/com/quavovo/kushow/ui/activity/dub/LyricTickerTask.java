/*
 * Background loop that keeps the lyric view and progress bar moving. While the activity's playing
 * flag is set, it posts the activity's progressTask to the lyric view's UI thread every 30 ms.
 * While playback is paused it polls every 300 ms. It runs until its thread is interrupted.
 */
package com.quavovo.kushow.ui.activity.dub;

class LyricTickerTask implements Runnable {

    final MouthShowActivity activity;

    LyricTickerTask( MouthShowActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressRunning = true;
        // Thread.sleep clears the interrupt flag when it throws, so the catch block must set it
        // again or this loop would never end.
        while ( !Thread.currentThread().isInterrupted() ) {
            try {
                if ( !activity.playing ) {
                    Thread.sleep( 300 );
                    continue;
                }
                if ( activity.lyricView != null ) {
                    activity.lyricView.post( activity.progressTask );
                }
                Thread.sleep( 30 );
            } catch ( InterruptedException e ) {
                e.printStackTrace();
                activity.progressRunning = false;
                Thread.currentThread().interrupt();
            }
        }
    }
}
