package com.quavovo.kushow.event;

import com.quavovo.kushow.model.Song;

/**
 * Delivers a song, and its progress against a total.
 */
public interface SongListener {
    public void onSong(Song song);

    public void onSongProgress(int progress, int total);
}
