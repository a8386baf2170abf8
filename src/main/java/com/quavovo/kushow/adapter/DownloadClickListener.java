/*
 * Handles taps on a song row's state button in HotSongAdapter; one is created per bind with the
 * adapter, song and holder. For a song not yet downloaded, it puts the song on the pending list,
 * marks it downloading and starts DownloadManager. It refuses when five or more songs are already
 * pending, and shows a toast instead of starting when offline. For a downloaded song whose
 * accompaniment file still exists, it hands the song to the adapter's selectListener. It then
 * posts response events chosen by the adapter's mode.
 */
package com.quavovo.kushow.adapter;

import android.view.View;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.Song;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.http.DownloadManager;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.MessageToast;

import java.io.File;

class DownloadClickListener implements View.OnClickListener {
    final HotSongAdapter adapter;
    final Song song;
    final HotSongAdapter.SongViewHolder holder;

    DownloadClickListener(HotSongAdapter adapter, Song song, HotSongAdapter.SongViewHolder holder) {
        this.adapter = adapter;
        this.song = song;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        switch (song.getDownloadState()) {
            case Song.UNDOWNLOAD:  //未下载
                // The adapter's field now points at what DownloadManager returned; the add below
                // goes into that list.
                adapter.pendingSongs = DownloadManager.getInstance().getPendingSongs();
                // Refuses when five or more are pending; four pending still allows one more,
                // giving at most five.
                if (adapter.pendingSongs != null && adapter.pendingSongs.size() > 4) {
                    MessageToast.showResource(adapter.context, R.string.load_more_tip);
                    return;
                }

                // A song already on the list isn't added twice. A null list skips the add, but the
                // download still goes ahead.
                if (adapter.pendingSongs != null && !adapter.pendingSongs.contains(song)) {
                    adapter.pendingSongs.add(song);
                }

                // The song joins the pending list even when offline; only the state change and the
                // download start need a connection.
                if (NetworkUtils.isNetworkConnected()) {
                    // The row is updated directly for immediate feedback and made non-clickable;
                    // later progress reaches the adapter through its DownloadManager listener.
                    song.setDownloadState(Song.DOWNLOADING);
                    holder.stateTv.setText(R.string.downloading);
                    holder.stateTv.setClickable(false);
                    holder.stateTv.setTextColor(HSingApplication.getInstance()
                            .getResources().getColor(R.color.light_green));
                    DownloadManager.getInstance().startDownload(song);
                } else {
                    MessageToast.showText(adapter.context,
                            HSingApplication.getInstance().getResources().getString(R.string.net_is_invalid_tip));
                }
                break;
            case Song.DOWNLOADED:  //已下载
                // The accompaniment is looked for at accompanyDir + songId + ".hsing". If the file
                // is gone, a toast is shown and the song's state is left untouched.
                String accompanyPath = ApiUrls.accompanyDir + song.getSongId() + ".hsing";
                File file = new File(accompanyPath);
                if (!file.exists()) {
                    MessageToast.showResource(HSingApplication.getInstance(), R.string.local_song_has_deleted);
                    return;
                }
                // Modes 1 and 2 post -10 after selecting, and mode 3 posts -10 then -11; any other
                // mode does nothing with a downloaded song.
                switch (adapter.mode) {
                    case 1:
                    case 2:
                        if (adapter.selectListener != null && song != null) {
                            adapter.selectListener.onSongSelected(song);
                        }
                        EventDispatcher.getInstance().post(
                                new EventDispatcher.ResponseEvent(-10));
                        break;
                    case 3:
                        if (adapter.selectListener != null && song != null) {
                            adapter.selectListener.onSongSelected(song);
                        }
                        EventDispatcher.getInstance().post(
                                new EventDispatcher.ResponseEvent(-10));
                        EventDispatcher.getInstance().post(
                                new EventDispatcher.ResponseEvent(-11));
                        break;
                }

                break;
            default:
                break;
        }

    }
}
