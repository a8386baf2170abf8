/*
 * Lists hot songs. On start it shows the locally stored songs, then requests the first page of 20
 * from the network, and it requests further pages when onActionDone fires. SongManager answers
 * through onLocalSongs and onHotMusic, which fill the single songs list the adapter shares, and
 * lastRequestTime tags each request so a stale local result is ignored. Download progress from
 * DownloadManager is merged into each page, and event -13 resets a song to not downloaded.
 * setListener must be called before onActivityCreated, because the listener is handed to the
 * adapter only once; onDestroy undoes both registrations.
 */
package com.quavovo.kushow.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavovo.kushow.R;
import com.quavovo.kushow.adapter.HotSongAdapter;
import com.quavovo.kushow.api.SongManager;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.callback2.SongCallback;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.Song;
import com.quavovo.kushow.http.DownloadManager;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

public class HotSongFragment extends Fragment implements View.OnClickListener, EventDispatcher.EventCallback,
        ActionListener, SongManager.SongListener {

    private RecyclerView recyclerView;
    private LoadingTextView loadingView;

    private NoDataView2 noDataView;

    private HotSongAdapter adapter;
    private ArrayList<Song> songs;
    /**
     * Tag for the latest SongManager request. onLocalSongs applies a result only when its
     * requestCode equals this value.
     */
    private long lastRequestTime;

    private SongCallback listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_hot_song, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info("HotSongFragment", "onActivityCreated");
        EventDispatcher.getInstance().register(this, new int[]{-13});
        initViews();
        initRecycler();

        // This starts the chain: local songs load first, and onLocalSongs then requests network
        // page 0.
        refreshSongs();
    }

    private void initViews() {
        noDataView = (NoDataView2) getView().findViewById(R.id.noDataView);
        noDataView.setOnClickListener(this);

        loadingView = (LoadingTextView) getView().findViewById(R.id.loading_text);
        loadingView.setImageSrc(R.drawable.loading);

        recyclerView = (RecyclerView) getView().findViewById(R.id.chorus_recycler_view);

    }

    private void initRecycler() {
        songs = new ArrayList<Song>();
        SongManager.getInstance().addListener(this);
        // The adapter keeps the listener field's value at this moment; a later setListener does
        // not reach it.
        adapter = new HotSongAdapter(getActivity(), songs, listener, null, 2);
        adapter.setListener(this);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);
        recyclerView.setHasFixedSize(true);
        // With no item animator, notifyItemChanged redraws the download state without any
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    private void refreshSongs() {
        if (songs != null) {
            songs.clear();
        }

        // A new tag leaves any earlier local result unmatched in onLocalSongs.
        lastRequestTime = System.currentTimeMillis();
        SongManager.getInstance().loadLocalSongs(lastRequestTime);
    }

    private void loadSongs(int skip) {
        if (loadingView != null) {
            loadingView.show();
        }

        // Offline, the loading view is hidden and the no-data view shows a load failure before the
        // request below is made.
        if (!NetworkUtils.isNetworkConnected()) {
            if (loadingView != null) {
                loadingView.hide();
            }
            if (noDataView != null) {
                noDataView.showLoadFailed();
            }
        }

        lastRequestTime = System.currentTimeMillis();
        // Requests 20 songs starting at skip. onHotMusic clears the list only when the returned
        // offset is 0.
        SongManager.getInstance().requestHotMusic(skip, 20, lastRequestTime);
    }

    public void setListener(SongCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SongManager.getInstance().removeListener(this);

        EventDispatcher.getInstance().unregister(this);
        adapter.release();
    }

    @Override
    public void onLocalSongs(boolean result, ArrayList<Song> results, long requestCode) {
        if (results.size() == 0) {
            // 如果本地歌曲数量为空，则直接先隐藏掉Loading View，减少等待的时间
            if (loadingView != null) {
                loadingView.hide();
            }
        }
        // A result tagged with an older time, for example one from before a later refresh, is
        // ignored. A matching local list replaces whatever is shown.
        if (result && requestCode == lastRequestTime) {
            songs.clear();
            songs.addAll(results);
            adapter.notifyDataSetChanged();
        }
        // The tag is renewed before the network request so the hot list request gets its own id.
        lastRequestTime = System.currentTimeMillis();

        // After local songs arrive, the first network page is requested whenever the device is
        // online; offline, only a toast is shown.
        if (NetworkUtils.isNetworkConnected()) {
            if (loadingView != null) {
                loadingView.show();
            }
            SongManager.getInstance().requestHotMusic(0, 20, lastRequestTime);

        } else {
            if (loadingView != null) {
                loadingView.hide();
            }
            MessageToast.showResource(getActivity(), R.string.net_is_invalid_tip);

        }
    }

    @Override
    public void onHotMusic(boolean result, ArrayList<Song> results, int offset) {
        if (loadingView != null) {
            loadingView.hide();
        }

        if (result) {
            // Offset 0 means a fresh first page, so earlier rows are dropped; any other offset
            // appends.
            if (offset == 0) {
                this.songs.clear();
            }

            songs.addAll(results);
            if (noDataView != null) {
                noDataView.hide();
            }

            // The footer is hidden for 1 to 19 songs in total. hasMore depends only on this page:
            // 20 results mean more may exist, 13 mean the end.
            int dataSize = songs.size();
            // With zero songs the no-data view shows without its image, and the footer flag is
            // left as it was.
            if (dataSize == 0) {
                if (noDataView != null) {
                    noDataView.showNoData();
                    noDataView.hideImage();
                }
            } else if (dataSize < 20 && dataSize > 0) {
                adapter.setLoadMoreHidden(true);
            } else {
                adapter.setLoadMoreHidden(false);
            }

            if (results.size() ==  20) {
                adapter.setHasMore(true);
            } else {
                adapter.setHasMore(false);
            }

            // Each song that DownloadManager lists is matched by song id, and the first matching
            // row is marked downloading with its progress copied. For example, a downloaded song
            // with id 7 at progress 40 updates the first row with id 7, and the inner loop stops
            // there.
            ArrayList<Song> downloaded = DownloadManager.getInstance().getDownloadedSongs();

            int size = songs.size();
            int dsize = downloaded.size();
            for (int i = 0; i < dsize; ++i) {
                Song downloadedSong = downloaded.get(i);
                for (int j = 0; j < size; ++j) {
                    Song song = songs.get(j);
                    if (song.getSongId() == downloadedSong.getSongId()) {
                        song.setDownloadState(Song.DOWNLOADING);
                        song.setDownloadProgress(downloadedSong.getDownloadProgress());
                        break;
                    }
                }

            }
            // A full refresh rather than an insert, since the list may have been cleared and
            // refilled.
            adapter.notifyDataSetChanged();

        } else {
            if (noDataView != null) {
                noDataView.showLoadFailed();
            }
        }
    }

    @Override
    public void onSearchResult(boolean result, ArrayList<Song> results, long requestCode) {

    }

    @Override
    public void onActionDone() {
        if (NetworkUtils.isNetworkConnected()) {
            // The next page starts after the rows held now; with 20 rows shown, the request skips
            // 20.
            loadSongs(songs.size());
        } else {
            MessageToast.showResource(getActivity(), R.string.net_is_invalid_tip);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // When the clicked view has this id, loading retries from the first page.
            case R.id.layout_no_data_img:
                loadSongs(0);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent e) {
        switch (e.requestId) {
            // Event -13 carries a song id in data. The first matching row is reset to not
            // downloaded and redrawn.
            case -13: {

                int size = songs.size();
                for (int i = 0; i < size; ++i) {
                    Song song = songs.get(i);
                    if (song.getSongId() == (Integer)e.data) {
                        song.setDownloadState(Song.UNDOWNLOAD);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
            break;
        }
    }
}
