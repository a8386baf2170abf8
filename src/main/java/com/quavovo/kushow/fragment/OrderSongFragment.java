/*
 * Shows locally stored songs in the order getSongsDesc returns them and lets the user delete
 * entries. refreshSongs reconciles the database with the DownloadManager. A stored entry marked as
 * downloading that the manager no longer tracks is dropped from the list and the database, and a
 * tracked one takes the manager's progress. refreshSongs runs once the activity is created and
 * again whenever the fragment becomes visible. A position event opens a ConfirmDialog whose
 * buttons are CancelListener and ConfirmDeleteListener; the latter edits the package-private songs
 * and adapter fields directly.
 */
package com.quavovo.kushow.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.adapter.HotSongAdapter;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.callback2.SongCallback;
import com.quavovo.kushow.db.SongDao;
import com.quavovo.kushow.model.Song;
import com.quavovo.kushow.http.DownloadManager;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

public class OrderSongFragment extends Fragment implements PositionCallback {
    private RecyclerView recyclerView;
    private SongCallback listener;
    HotSongAdapter adapter;
    ArrayList<Song> songs;
    private NoDataView2 noDataView;
    private LoadingTextView loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_song, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initRecycler();

        refreshSongs();
    }

    public void initViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.chorus_recycler_view);
        noDataView = (NoDataView2) getView().findViewById(R.id.noDataView);
        noDataView.setNoDataText(HSingApplication.getInstance().getResources().getString(R.string.no_order_song));
        loadingView = (LoadingTextView) getView().findViewById(R.id.loading_text);
        loadingView.setImageSrc(R.drawable.loading);
    }

    public void initRecycler() {
        songs = new ArrayList<Song>();
        // The adapter keeps the listener value held now, so setListener must come first; it is
        // attached to the RecyclerView only later, in refreshSongs.
        adapter = new HotSongAdapter(getActivity(), songs, listener, this, 1);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
    }

    public void setListener(SongCallback callback) {
        listener = callback;
    }

    /**
     * Runs synchronously on the calling thread, so the loading view shows and hides within this
     * single call.
     */
    public void refreshSongs() {

        if (loadingView != null) {
            loadingView.show();
        }

        ArrayList<Song> downloadingSongs = DownloadManager.getInstance().getDownloadSongs();
        ArrayList<Song> allSongs = SongDao.getInstance(HSingApplication.getInstance()).getSongsDesc();
        ArrayList<Song> deletedSongs = new ArrayList<Song>();

        // Songs marked as downloaded but unknown to the download manager are dropped
        int totalSize = allSongs.size();
        for (int i = 0; i < totalSize; i++) {
            Song song = allSongs.get(i);
            if (song.getDownloadState() == Song.DOWNLOADING) {
                boolean deleted = true;
                int aSize = downloadingSongs.size();
                for (int j = 0; j < aSize; j++) {
                    Song downloadingSong = downloadingSongs.get(j);
                    // Only songs in the downloading state are checked, and a match by id both
                    // keeps the song and copies the live download progress into it.
                    if (downloadingSong.getSongId() == song.getSongId()) {
                        deleted = false;
                        song.setDownloadProgress(downloadingSong.getDownloadProgress());
                        break;
                    }
                }
                if (deleted) {
                    deletedSongs.add(song);
                }
            }
        }

        // Removal waits until after the scan because the loop indexes allSongs up to a fixed
        // totalSize; the same songs are then deleted from the database one by one.
        allSongs.removeAll(deletedSongs);
        int size = deletedSongs.size();
        for (int i = 0; i < size; i++) {
            Song song = deletedSongs.get(i);
            SongDao.getInstance(HSingApplication.getInstance()).deleteSong(song.getSongId());
        }

        // setUserVisibleHint can call this before onActivityCreated; songs, noDataView,
        // recyclerView and loadingView are then still null, and each guarded step is skipped.
        if (songs != null) {
            songs.clear();
            songs.addAll(allSongs);
        }

        updateEmptyView();

        if (recyclerView != null) {
            // The local list never pages, so hasMore is false; load-more shows only from 20 songs
            // up, e.g. 19 hides it and 20 shows it. Setting the adapter again on each refresh
            // rebinds every row.
            adapter.setHasMore(false);
            if (songs.size() < 20) {
                adapter.setLoadMoreHidden(true);
            } else {
                adapter.setLoadMoreHidden(false);
            }
            recyclerView.setAdapter(adapter);
        }

        if (loadingView != null) {
            loadingView.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.release();
    }

    @Override
    public void onPositionChanged(int event, int pos) {
        // pos must be a valid index into songs; only total_rlayout events lead to the delete
        // dialog.
        Song song = songs.get(pos);
        switch (event) {
            case R.id.total_rlayout:
                confirmDelete(song);
                break;
        }
    }

    public void confirmDelete(Song song) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTextSize(17);
        dialog.setContent(String.format(HSingApplication.getInstance().getResources().getString(R.string.delete_song_name_s), song.getSongName()));
        dialog.setNegativeButton(getString(R.string.cancel), new CancelListener(this));
        dialog.setPositiveButton(getString(R.string.sure), new ConfirmDeleteListener(this, song));
        dialog.create();
        dialog.show();
    }

    /**
     * Also called by ConfirmDeleteListener after a row is removed, to switch between the empty
     * text and the list.
     */
    final void updateEmptyView() {
        if (noDataView != null) {
            if (songs.size() <= 0) {
                noDataView.showNoData();
                noDataView.hideImage();
            } else {
                noDataView.hide();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads each time the page becomes visible, so downloads finished or removed elsewhere
        // show up.
        if (isVisibleToUser) {
            refreshSongs();
        }
    }
}
