/*
 * Callback that receives one selected Song.
 */
package com.quavovo.kushow.callback2;

import com.quavovo.kushow.model.Song;

public interface SongCallback {

	public void onSongSelected(Song song);
	
}
