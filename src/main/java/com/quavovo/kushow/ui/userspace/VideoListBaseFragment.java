/*
 * Base for two-column staggered grids of videos. onActivityCreated registers with VideoManager,
 * builds the views and then calls the subclass's loadFirstPage, so subclasses can rely on views
 * and the list existing by then. Subclasses supply the first load, the onViewsReady hook and the
 * VideoListener replies, which fill videos and clear the loading flag that loadPage sets. The
 * loading flag both blocks overlapping requests and freezes the swipe-refresh state while a
 * request runs.
 */
package com.quavovo.kushow.ui.userspace;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.quavovo.kushow.R;
import com.quavovo.kushow.api.VideoManager;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.callback2.ItemClickListener;
import com.quavovo.kushow.callback2.ScrollListener;
import com.quavovo.kushow.fragment.BaseListFragment;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.ui.activity.WorkDetailActivity;
import com.quavovo.kushow.ui.adapter.HotVideoAdapter;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

public abstract class VideoListBaseFragment extends BaseListFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        ActionListener, ItemClickListener, ScrollListener.ScrollCallback, VideoManager.VideoListener {

    protected SwipeRefreshLayout swipeRefresh;
    protected PullToRefreshRecyclerView pullToRefresh;
    protected StaggeredGridLayoutManager layoutManager;

    protected RecyclerView recyclerView;
    protected LoadingTextView loadingView;
    protected NoDataView2 noDataView;

    protected HotVideoAdapter adapter;
    protected ArrayList<VideoItem> videos;

    protected String action;

    /**
     * While true, loadPage only stops the spinner and updateSwipeState leaves the swipe gesture as
     * it is. Subclass reply handlers must clear it.
     */
    protected boolean loading = false;
    /**
     * When false, updateSwipeState never changes the swipe gesture.
     */
    protected boolean swipeEnabled = true;


    protected int page = 0;
    protected int pageSize = 0;
    /**
     * Zero means loadPage requests nothing, and Bundle arguments leave it at zero when the key is
     * missing.
     */
    protected int newId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_hot_video, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered here and removed in onDestroy, so replies can arrive while the views exist.
        VideoManager.getInstance().addListener(this);

        initViews();
        // Must follow initViews, because startLoading reads loadingView and videos.
        startLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        VideoManager.getInstance().removeListener(this);

        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }

    private void startLoading() {
        if (videos != null && videos.isEmpty())
            loadingView.show();
        loadFirstPage();
    }

    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setProgressViewOffset(false, 0, 100);
        swipeRefresh.setColorSchemeResources(R.color.green_3c);
        swipeRefresh.setOnRefreshListener(this);
        // Swipe starts disabled and is turned on only when a scroll event finds the first span's
        // first visible position at 0.
        swipeRefresh.setEnabled(false);

        pullToRefresh = (PullToRefreshRecyclerView) getView().findViewById(R.id.ptr_recyclerview);
        // The pull-to-refresh wrapper is disabled and serves only as the RecyclerView's container;
        // refreshing is left to swipeRefresh.
        pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);

        // The list is created before createAdapter, because HotVideoAdapter is built on it.
        videos = new ArrayList<>();
        adapter = createAdapter();
        adapter.setHasMore(false);
        adapter.setItemClickListener(this);
        adapter.setListener(this);

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView = pullToRefresh.getRefreshableView();
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new ScrollListener(this));

        noDataView = (NoDataView2) getView().findViewById(R.id.nodata);
        noDataView.setVisibility(View.GONE);
        noDataView.setOnClickListener(this);
        loadingView = (LoadingTextView) getView().findViewById(R.id.loading);

        onViewsReady();
    }

    protected abstract void loadFirstPage();

    protected abstract void onViewsReady();

    protected void loadCachedVideos() {
        VideoManager.getInstance().loadCachedList(action);
    }

    protected void loadPage(int page) {
        // A refresh gesture during a running request just stops the spinner.
        if (loading) {
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            return;
        }
        if (newId != 0) {
            loading = true;
            this.page = page;
            VideoManager.getInstance().requestVideoList(newId, page,
                    action);
        }
    }

    protected HotVideoAdapter createAdapter() {
        return new HotVideoAdapter(videos);
    }

    protected GridSpacingDecoration createItemDecoration() {
        return new GridSpacingDecoration();
    }

    @Override
    public void onRefresh() {
        loadPage(0);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), WorkDetailActivity.class);
        // The click position indexes straight into videos.
        intent.putExtra("video", videos.get(position));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the no-data image hides it, shows the loading view and asks for page 0
            // again.
            case R.id.layout_no_data_img: {
                noDataView.setVisibility(View.GONE);
                loadingView.show();
                loadPage(0);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView parent, int dx, int dy) {
        updateSwipeState();
    }

    protected void updateSwipeState() {
        if (swipeEnabled && !loading) {
            // findFirstVisibleItemPositions returns one entry per span, two here. Swipe is enabled
            // only when the first span's first visible item is position 0.
            int[] positions = layoutManager.findFirstVisibleItemPositions(null);
            swipeRefresh.setEnabled(positions[0] == 0);
        }
    }

    @Override
    public void onActionDone() {
    }

    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Converts 2.67 dp to pixels and truncates the result: at a density of 3.0 this gives
         * 8.01, so 8 px.
         */
        protected int leftSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.67f, getResources().getDisplayMetrics());
        protected int rightSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.67f, getResources().getDisplayMetrics());
        protected int topSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.67f, getResources().getDisplayMetrics());
        protected int bottomSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.67f, getResources().getDisplayMetrics());

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            int columnPos = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = bottomSpacing;

            // In a two-column grid, positions 0 and 1 form the first row, so only they get top
            // spacing.
            if (pos == 0 || pos == 1) {
                top = topSpacing;
            }
            // Span 0 gets left spacing and both spans get right spacing. The gap between the
            // columns therefore equals one rightSpacing.
            if (columnPos % 2 == 0) {
                left = leftSpacing;
            }
            right = rightSpacing;

            // footer item
            if (videos != null && pos == videos.size()) {
                // The position equal to videos.size() is the slot after the last video (position
                // 10 for 10 videos), and it gets spacing on all four sides.
                outRect.set(leftSpacing, topSpacing, rightSpacing, bottomSpacing);
                return;
            }
            outRect.set(left, top, right, bottom);
        }
    }
}
