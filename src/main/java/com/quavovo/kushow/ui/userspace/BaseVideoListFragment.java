package com.quavovo.kushow.ui.userspace;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.callback2.ScrollListener;
import com.quavovo.kushow.fragment.BaseListFragment;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.ui.adapter.FriendsWorksAdapter;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

/**
 * One-column list of playable video cards (FriendsWorksAdapter) under a swipe refresh. Pages are
 * asked for by the id of the last video held, 0 being the first page. Subclasses say where the
 * first page comes from and how a page is requested.
 */
public abstract class BaseVideoListFragment extends BaseListFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ActionListener {

    // The list's views and data are public: UserWorksFragment's runnables fill them.
    protected SwipeRefreshLayout swipeRefresh;
    protected PullToRefreshRecyclerView refreshView;
    public RecyclerView recyclerView;
    public LoadingTextView loadingView;
    protected NoDataView2 noDataView;

    public FriendsWorksAdapter worksAdapter;
    public ArrayList<VideoItem> videos;

    protected boolean loading = false;
    protected boolean noMore = false;
    /** The value the last loadPage asked for: 0 for the first page, else the last video id. */
    protected int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_video_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupEmptyView();
        loadFirstPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (worksAdapter != null) {
            worksAdapter.release();
        }
    }

    private void initViews() {
        View view = getView();
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.green_3c);
        swipeRefresh.setOnRefreshListener(this);

        refreshView = (PullToRefreshRecyclerView) view.findViewById(R.id.ptr_recyclerview);
        // Only the SwipeRefreshLayout refreshes; the library's own pull is off.
        refreshView.setMode(PullToRefreshBase.Mode.DISABLED);

        videos = new ArrayList<>();
        worksAdapter = createAdapter();
        worksAdapter.setHasMore(false);
        worksAdapter.setListener(this);

        recyclerView = refreshView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);
        RecyclerView.ItemDecoration decoration = createItemDecoration();
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setAdapter(worksAdapter);
        recyclerView.addOnScrollListener(new ScrollListener(this));

        noDataView = (NoDataView2) view.findViewById(R.id.nodata);
        noDataView.setVisibility(View.GONE);
        noDataView.setOnClickListener(this);
        loadingView = (LoadingTextView) view.findViewById(R.id.loading);
        loadingView.setImageSrc(R.drawable.loading);
    }

    protected FriendsWorksAdapter createAdapter() {
        return new FriendsWorksAdapter(videos, getActivity(), getView());
    }

    /** null adds no decoration. */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    /** Runs once the views are bound, before the first load. */
    protected void setupEmptyView() {
    }

    protected void loadFirstPage() {
        startLoading();
    }

    /** Shows the loading view over an empty list and starts the first load. */
    protected abstract void startLoading();

    /** Reads the first page from the local cache; its answer is followed by loadPage(0). */
    protected abstract void loadCachedVideos();

    protected abstract void loadPage(int page);

    /**
     * -100 (or any negative value) stops the video that plays; a position is started by playAt.
     */
    protected void setPlayPosition(int position) {
        if (position < 0 && worksAdapter != null) {
            worksAdapter.pause(-100);
        }
    }

    protected void playAt(int position) {
        if (worksAdapter != null && position >= 0 && position < videos.size()) {
            worksAdapter.play(position);
        }
    }

    /** Back is not consumed unless a subclass says so. */
    public boolean onBackPressed() {
        return false;
    }

    /** The footer of the adapter asks for the page after the last video held. */
    @Override
    public void onActionDone() {
        if (!noMore && !loading && !videos.isEmpty()) {
            loadPage(videos.get(videos.size() - 1).getId());
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // The card most on screen starts playing when scrolling stops.
        if (worksAdapter != null && getUserVisibleHint()) {
            worksAdapter.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onClick(View v) {
        // The retry of the no-data view reloads the first page.
        if (v.getId() == R.id.layout_no_data_img) {
            noDataView.setVisibility(View.GONE);
            loadingView.show();
            loadPage(0);
        }
    }
}
