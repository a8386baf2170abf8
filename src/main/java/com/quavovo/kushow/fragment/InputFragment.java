/*
 * Full-screen song search dialog. The query is typed in a toolbar search field, and search sends
 * one page request for it to the shared SongManager. Results arrive later through onSearchResult.
 * That method drops any success reply whose sequence id is not the timestamp of the latest
 * request, then either replaces or appends the list, switches the load-more and empty views, and
 * marks songs the DownloadManager is already fetching. onActionDone, given to the adapter as its
 * action listener, asks for the next page. The registrations made in onActivityCreated are undone
 * in onDestroy, and event -11 closes the dialog.
 */
package com.quavovo.kushow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.adapter.HotSongAdapter;
import com.quavovo.kushow.api.SongManager;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.callback2.SongCallback;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.Song;
import com.quavovo.kushow.http.DownloadManager;
import com.quavovo.kushow.util.KeyboardUtils;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.SpinnerDialog;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

public class InputFragment extends DialogFragment implements View.OnClickListener, EventDispatcher.EventCallback, ActionListener, SongManager.SongListener  {
    private Toolbar toolbar;
    private MenuItem searchMenuItem;
    private EditText searchInput;
    private RecyclerView recyclerView;
    private ArrayList<Song> songs;
    private HotSongAdapter adapter;
    private SongCallback listener;
    private LoadingTextView loadingView;
    private NoDataView2 noDataView;
    /**
     * Kept from the latest search call so onSearchResult can tell a fresh query from a next-page
     * request.
     */
    private boolean isNewSearch;
    /**
     * Timestamp of the latest request, sent as its sequence id; success replies with any other id
     * are stale and ignored.
     */
    private long searchTime;
    private Menu menu;
    private ArrayList<Song> cachedSongs = null;
    SpinnerDialog loadingDialog = null;
    /**
     * Next page index to request; reset to 0 for a new search and advanced after every request.
     */
    private int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_song, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SongManager.getInstance().removeListener(this);
        EventDispatcher.getInstance().unregister(this);
        adapter.release();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views must exist before the adapter is built, since initAdapter needs songs from
        // initSongList and recyclerView from initViews.
        super.onActivityCreated(savedInstanceState);
        SongManager.getInstance().addListener(this);
        EventDispatcher.getInstance().register(this, new int[]{-11});
        initToolbar();
        initViews();
        initSongList();
        initAdapter();
    }

    private void initToolbar() {
        toolbar = (Toolbar) getView().findViewById(R.id.tool_bar);
        searchInput = TitleBarHelper.setupSearch(toolbar, (BasicActivity) getActivity(), new DismissListener(this));
        searchInput.setOnEditorActionListener(new EditorActionHandler(this));
        searchInput.setHint(R.string.input_search);
        KeyboardUtils.showKeyboardDefaultDelay(searchInput);

    }

    private void initViews() {
        noDataView = (NoDataView2) getView().findViewById(R.id.noDataView);
        noDataView.setNoDataText(HSingApplication.getInstance().getResources().getString(R.string.no_search_song_result));
        noDataView.setOnClickListener(this);

        loadingView = (LoadingTextView) getView().findViewById(R.id.loading_text);
        loadingView.setImageSrc(R.drawable.loading);

        recyclerView = (RecyclerView) getView().findViewById(R.id.chorus_recycler_view);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
    }

    private void initSongList() {
        songs = new ArrayList<>();
    }

    private void initAdapter() {
        // The adapter gets the value listener holds right now, so setListener must run before
        // onActivityCreated; a later call does not reach the adapter.
        adapter = new HotSongAdapter(getActivity(), songs, listener, null, 3);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    public void setListener(SongCallback callback) {
        listener = callback;
    }

    /**
     * Nothing happens for an empty or whitespace-only query. Because page is post-incremented,
     * search(true) requests page 0 and leaves page at 1, so the following search(false) asks for
     * page 1.
     */
    void search(boolean isNew) {
        isNewSearch = isNew;
        if(isNew){
            page = 0;
        }
        String text = searchInput.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            if (loadingView != null) {
                loadingView.show();
            }
            // Offline only switches the views to the failed state; execution continues and the
            // request below is still sent.
            if (!NetworkUtils.isNetworkConnected()) {
                if (loadingView != null) {
                    loadingView.hide();
                }
                if (noDataView != null) {
                    noDataView.showLoadFailed();
                }
            }

            hideKeyboard(searchInput);
            // A fresh timestamp per request makes any reply to an earlier query, including an
            // earlier page, fail the seqId check.
            searchTime = System.currentTimeMillis();
            SongManager.getInstance().searchMusic(page++, text, searchTime);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the previously captured menu before adding the item, so repeated menu creation
        // does not leave a second search entry.
        if (this.menu != null) {
            this.menu.clear();
        }
        this.menu = menu;
        searchMenuItem = menu.add(Menu.NONE, R.id.search_id, 0, R.string.search);
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search_id:
                search(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void hideKeyboard(EditText view) {
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) HSingApplication.getInstance()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The hot and local song callbacks belong to the shared SongManager listener interface and are
     * ignored here.
     */
    @Override
    public void onHotMusic(boolean success, ArrayList<Song> songs, int page) {

    }

    @Override
    public void onLocalSongs(boolean success, ArrayList<Song> songs, long seqId) {

    }

    @Override
    public void onSearchResult(boolean success, ArrayList<Song> songs, long seqId) {
        if (loadingView != null) {
            loadingView.hide();
        }
        if (success) {
            if (searchTime == seqId) {

                // Results are appended only when paging on from a full page
                if (this.songs.size() % 20 == 0 && !isNewSearch) {
                } else {
                    // Reached on a new search or when the shown count is not a multiple of 20. For
                    // example, with 40 songs and a next-page request, 40 % 20 is 0, so 20 new
                    // results append to make 60. With 35 shown, the list is replaced.
                    this.songs.clear();
                }

                this.songs.addAll(songs);
                int size = this.songs.size();

                if (noDataView != null) {
                    noDataView.hide();
                }

                // size is the merged total: zero shows the no-result text, 1 to 19 hides
                // load-more, and 20 or more shows it.
                if (size == 0) {
                    adapter.setLoadMoreHidden(true);

                    if (noDataView != null) {
                        noDataView.showNoData();
                        noDataView.hideImage();
                    }
                } else if (size < 20 && size > 0) {
                    adapter.setLoadMoreHidden(true);
                } else {
                    adapter.setLoadMoreHidden(false);
                }
                // Here songs is the parameter, so hasMore depends on this reply alone. Exactly 20
                // songs means another page may exist; a final page of 15 reports no more even when
                // 55 are shown.
                if (songs.size() == 20) {
                    adapter.setHasMore(true);
                } else {
                    adapter.setHasMore(false);
                }

                // Every result whose id matches a queued download is flagged as downloading, so
                // the rows show that state; the scan costs downloads times results comparisons.
                ArrayList<Song> downloadSongs = DownloadManager.getInstance().getDownloadSongs();
                int songSize = this.songs.size();
                int downSize = downloadSongs.size();
                for (int i = 0; i < downSize; i++) {
                    Song dm = downloadSongs.get(i);
                    for (int j = 0; j < songSize; j++) {
                        Song song = this.songs.get(j);
                        if (song.getSongId() == dm.getSongId()) {
                            song.setDownloadState(Song.DOWNLOADING);
                            break;
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            }
        } else {
            if (noDataView != null) {
                noDataView.showLoadFailed();
            }
        }
    }

    @Override
    public void onActionDone() {
        if (NetworkUtils.isNetworkConnected()) {
            search(false);
        } else {
            MessageToast.showResource(getActivity(), R.string.net_is_invalid_tip);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_no_data_img:
                search(true);
                break;
        }
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent event) {
        switch (event.requestId) {
            // Only event -11, the one id registered in onActivityCreated, is handled; it closes
            // the dialog.
            case -11:
                dismiss();
                break;
        }
    }

}
