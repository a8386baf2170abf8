/*
 * Shows a paged, charm-ranked list of gifts for one video, fetched through the GiftManager
 * singleton in pages of 20. loadData starts a request and the reply arrives later in onRankLoaded,
 * because the activity registers as a GiftListener in onCreate and removes itself in onDestroy.
 * The requesting flag keeps requests from overlapping. requestOffset tells the reply whether to
 * replace the list (offset 0) or append to it. Pull-to-refresh and taps on the empty view restart
 * from offset 0, and the adapter's onActionDone callback fetches the next page.
 */
package com.quavovo.kushow.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.adapter.GiftListAdapter;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.callback2.ScrollListener;
import com.quavovo.kushow.model.FriendsSongGiftItem;
import com.quavovo.kushow.model.FriendsSongMenuGiftItem;
import com.quavovo.kushow.util.GiftManager;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

import org.json.JSONObject;

public class GiftListActivity extends BasicActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ActionListener, ScrollListener.ScrollCallback, GiftManager.GiftListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NoDataView2 noDataView;
    private LoadingTextView loadingView;

    private GiftListAdapter adapter;
    private ArrayList<FriendsSongGiftItem> gifts;
    private LinearLayoutManager layoutManager;
    /**
     * noMoreData is set after a short or empty page and stops onActionDone from asking for more
     * pages.
     */
    private boolean noMoreData, refreshOnScroll = true;
    private boolean requesting = false;
    /**
     * Offset of the request in flight; for example, a reply to offset 0 clears the list first,
     * while a reply to offset 20 is appended.
     */
    private int requestOffset;
    private int videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_list);
        TitleBarHelper.setup(getToolbar(), this, R.string.gift_list_title, backClickListener);
        GiftManager.getInstance().addListener(this);
        // Falls back to 0 when the intent carries no video id extra.
        videoId = getIntent().getIntExtra("workdetail_video_id", 0);
        gifts = new ArrayList<FriendsSongGiftItem>();

        initViews();
        loadData(0);
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.gift_list_refresh_layout);
        refreshLayout.setProgressViewOffset(false, 0, 100);
        refreshLayout.setColorSchemeResources(R.color.green_3c);
        refreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.gift_list_recycler);

        noDataView = (NoDataView2) findViewById(R.id.gift_list_no_data);
        noDataView.setVisibility(View.GONE);
        noDataView.setOnClickListener(this);

        loadingView = (LoadingTextView) findViewById(R.id.gift_list_loading);

        adapter = new GiftListAdapter(this, gifts);
        adapter.setListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new ScrollListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GiftManager.getInstance().removeListener(this);
    }

    @Override
    public void onRefresh() {
        loadData(0);
    }

    /**
     * Fired by the adapter through setListener; the next page starts after the rows already held,
     * so with 40 gifts the request uses offset 40.
     */
    @Override
    public void onActionDone() {
        if (!noMoreData) {
            loadData(gifts.size());
        }
    }

    /**
     * There are three outcomes: offline shows a toast and clears the progress indicators; idle
     * sends a request for 20 items; busy only stops the refresh spinner, because the pending reply
     * will update the list.
     */
    private void loadData(int offset) {
        if (!NetworkUtils.isNetworkConnected()) {
            MessageToast.showResource(this, R.string.net_is_invalid_tip);
            refreshLayout.setRefreshing(false);
            loadingView.hide();
            // Only a failed first page swaps in the load-failed view; a failed later page keeps
            // the rows already shown.
            if (offset == 0)
                noDataView.showLoadFailed();
        } else if (!requesting) {
            requesting = true;
            requestOffset = offset;
            GiftManager.getInstance().loadGiftRankByCharm(videoId, offset, 20);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        noDataView.setVisibility(View.GONE);
        loadingView.show();
        loadData(0);
    }

    @Override
    public void onGiftMenuLoaded(boolean success, ArrayList<FriendsSongMenuGiftItem> normalGifts, ArrayList<FriendsSongMenuGiftItem> specialGifts) {

    }

    @Override
    public void onGiftSent(int error, JSONObject data, int count, int coinCost, int balanceCost) {

    }

    @Override
    public void onUserRankLoaded(boolean success, ArrayList<FriendsSongMenuGiftItem> specialGifts, int total, int todayCount) {

    }

    /**
     * Every reply resets both progress indicators and clears requesting, so the next refresh or
     * page load is allowed.
     */
    @Override
    public void onRankLoaded(boolean success, ArrayList<FriendsSongGiftItem> items) {
        loadingView.hide();
        refreshLayout.setRefreshing(false);
        requesting = false;
        if (success) {
            if (items != null && items.size() > 0) {
                noMoreData = false;
                noDataView.hide();
                // A page shorter than the page size is taken as the last one; for example, 13
                // items sets noMoreData, while a full 20 leaves paging open.
                if (items.size() < 20)
                    noMoreData = true;

                if (requestOffset == 0)
                    gifts.clear();
                gifts.addAll(items);
                adapter.notifyDataSetChanged();
            } else {
                noMoreData = true;
                // An empty reply to a later page just ends paging and keeps the existing rows; the
                // no-data view appears only for offset 0.
                if (requestOffset == 0)
                    noDataView.showNoData();
            }

            adapter.setHasMore(!noMoreData);
        } else {
            // On failure, the error view shows only when there are no gifts to keep on screen.
            if (gifts.isEmpty()) {
                noDataView.showLoadFailed();
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {

    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // While no request is running, swipe refresh is enabled only when the first row is fully
        // visible, so a pull in mid-list scrolls instead of refreshing.
        if (refreshOnScroll && !requesting) {
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            refreshLayout.setEnabled(firstVisibleItem == 0);
        }
    }
}
