package com.quavovo.kushow.event;

import com.quavovo.kushow.model.Song;

/**
 * Delivers a song, and the progress of the song with the given id.
 */
public interface SongListener {
    public void onSong(Song song);

    public void onSongProgress(int songId, int progress);
}
