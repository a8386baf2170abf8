/*
 * Handles the positive button of the delete confirmation. It deletes one song's database row. On
 * success it also removes the song from the download queue, deletes its two accompaniment files
 * and posts event -13 with the song id in data for registered listeners. It then updates the
 * owning fragment's list and closes the dialog.
 */
package com.quavovo.kushow.fragment;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.db.SongDao;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.Song;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.http.DownloadManager;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.views.CustomDialog;
import com.quavovo.kushow.views.MessageToast;

class ConfirmDeleteListener implements Callbacks.OnSelectListener {
    final Song song;
    final OrderSongFragment fragment;

    ConfirmDeleteListener(OrderSongFragment orderSongFragment, Song song) {
        this.fragment = orderSongFragment;
        this.song = song;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        long rowId = SongDao.getInstance(fragment.getActivity()).deleteSong(this.song.getSongId());
        // deleteSong reports affected rows; zero or less means nothing matched, so no files or
        // events are touched and only the failure toast shows.
        if (rowId > 0) {
            DownloadManager.getInstance().removeSong(this.song);
            PathUtils.deleteFile(ApiUrls.accompanyDir + this.song.getSongId());
            PathUtils.deleteFile(ApiUrls.accompanyDir + this.song.getSongId() + ".hsing");
            MessageToast.showResource(fragment.getActivity(), R.string.delete_success);
            EventDispatcher.ResponseEvent event = new EventDispatcher.ResponseEvent(-13);
            event.data = this.song.getSongId();
            EventDispatcher.getInstance().post(event);
        } else {
            MessageToast.showResource(fragment.getActivity(), R.string.delete_fail);
        }
        // The song leaves the visible list whatever the database outcome, so a failed delete still
        // vanishes until refreshSongs reloads the table.
        fragment.songs.remove(this.song);
        fragment.updateEmptyView();
        fragment.adapter.notifyDataSetChanged();
        dialog.cancel();
    }
}
