/*
 * Runs when a song is picked. It closes the song picker, shows the accompaniment controls and
 * lyric view, resets the streamer and stops the lyric thread. If the song's local .hsing file
 * exists, it loads it, then starts lyrics and the time view.
 */
package com.quavovo.rtmplive.activity;

import android.view.View;

import com.quavovo.kushow.callback2.SongCallback;
import com.quavovo.kushow.model.Song;
import com.quavovo.kushow.util.ApiUrls;

import java.io.File;

class StartShowSongListener implements SongCallback {
    final StartShowActivity activity;

    StartShowSongListener(StartShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSongSelected(Song song) {

        activity.songFragment.dismiss();
        activity.accompaniedTimeView.setVisibility(View.VISIBLE);
        activity.accompaniedSoundEffectText.setVisibility(View.VISIBLE);
        activity.accompaniedCloseText.setVisibility(View.VISIBLE);
        activity.liveLyricView.setVisibility(View.VISIBLE);
        // Reset and lyric stop happen before the file check, so a missing file leaves playback
        // cleared with the controls visible.
        activity.streamer.reset();
        activity.stopLyricThread();

        // The path is accompanyDir + songId + ".hsing". showLyric gets the same path without the
        // extension.
        String filePath = ApiUrls.accompanyDir + song.getSongId() + ".hsing";
        int erlo = song.erlo;
        File hsingFile = new File(filePath);
        if (hsingFile.exists() && activity.streamer != null) {
            activity.showLyric(ApiUrls.accompanyDir + song.getSongId());
            // erlo is passed from the song unchanged, and the activity is handed over as the third
            // argument.
            activity.streamer.load(filePath, erlo, activity);
            activity.startLyricThread();
            activity.accompaniedTimeView.setSource(activity.streamer);
        }
    }
}
