/*
 * UI-thread step posted by LyricTickerTask. It redraws the lyric view, which reads the time from
 * getPlaybackTime, and moves the progress bar while the player is playing.
 */
package com.quavovo.kushow.ui.activity.dub;

class PlaybackProgressTask implements Runnable {

    final MouthShowActivity activity;

    PlaybackProgressTask( MouthShowActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if ( activity.lyricView != null ) {
            activity.lyricView.invalidate();
            if ( activity.mediaPlayer != null ) {
                if ( activity.mediaPlayer.isPlaying() ) {
                    // During the first second the scroll is forced back to the margin, so the
                    // lyrics start from the top again each time the track loops.
                    if ( activity.mediaPlayer.getCurrentPosition() < 1000 ) {
                        activity.lyricDrawer.setScrollY( activity.lyricMarginPx );
                    }
                    // The bar's max is 10000, and the long cast keeps the product from overflowing
                    // int on long tracks. For example, position 45000 ms of 180000 ms gives 45000
                    // × 10000 / 180000 = 2500, or 25%.
                    activity.progressBar.setProgress( (int) ((long) activity.mediaPlayer.getCurrentPosition() * 10000
                        / activity.mediaPlayer.getDuration()) );
                }
            }
        }
    }
}
