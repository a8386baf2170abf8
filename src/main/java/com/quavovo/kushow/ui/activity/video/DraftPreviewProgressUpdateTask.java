/*
 * Runnable that syncs the draft preview screen to the media player. It moves the lyric drawer to
 * the current position, redraws the lyrics, updates the elapsed and total time labels, and moves
 * the seek bar. Nothing runs when the lyric view is null.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.util.NumberFormatUtil;

class DraftPreviewProgressUpdateTask implements Runnable {
    final DraftPreviewActivity activity;

    DraftPreviewProgressUpdateTask(DraftPreviewActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        if (activity.mLyricView != null) {
            activity.mLyricDrawer.findLineIndex((long) activity.mediaPlayer.getCurrentPosition());
            activity.mLyricView.invalidate();
            activity.inTimeText.setText(NumberFormatUtil.formatTime((long)activity.mediaPlayer.getCurrentPosition()));
            activity.allTimeText.setText(NumberFormatUtil.formatTime((long)activity.mediaPlayer.getDuration()));
            // While seekTracking is set, the seek bar's max and progress are left as they are;
            // only the lyrics and labels update.
            if (!activity.seekTracking) {
                activity.progressSeekBar.setMax(activity.mediaPlayer.getDuration());
                activity.progressSeekBar.setProgress(activity.mediaPlayer.getCurrentPosition());
            }
        }
    }
}
