/*
 * Fetches a paged music-video list for the ids and action read from its arguments and shows it in
 * the inherited grid. A request goes out only when newId is nonzero. The reply arrives in
 * onVideos, which ignores other actions, clears the flag that loadPage set, and either replaces
 * the list (page 0) or appends to it and sets whether more pages exist.
 */
package com.quavovo.kushow.ui.fragment2;

import android.os.Bundle;
import android.view.View;

import com.quavovo.kushow.api.VideoManager;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.ui.userspace.VideoListBaseFragment;

import java.util.ArrayList;

public class MVListFragment extends VideoListBaseFragment {

    private int mvId;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Bundle.getInt gives 0 for a missing key, and a newId of 0 stops loadPage from requesting
        // anything. The bundle itself must not be null.
        newId = args.getInt("extra_new_id");
        mvId = args.getInt("extra_mv_id");
        action = args.getString("extra_action");
    }

    @Override
    protected void loadFirstPage() {
        loadPage(0);
    }

    @Override
    protected void onViewsReady() {

    }

    @Override
    protected void loadPage(int page) {
        if (loading) {
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            return;
        }
        if (newId != 0) {
            loading = true;
            this.page = page;
            VideoManager.getInstance().requestMusicVideos(newId, mvId, action, page);
        }
    }

    @Override
    public void onActionDone() {
        // Passes the number of loaded items, not a page index: with 20 videos shown, the next
        // request is loadPage(20).
        loadPage(videos.size());
    }

    @Override
    public void onCachedVideos(boolean success, ArrayList<VideoItem> videoItems, String action, int pageNo) {

    }

    @Override
    public void onVideos(boolean success, ArrayList<VideoItem> videoItems, String action, int pageNo) {
        // Replies for another tab's action are dropped before any view is touched, so the spinners
        // keep running for this fragment's own request.
        if (this.action == null || !this.action.equals(action))
            return;
        loading = false;
        pullToRefresh.onRefreshComplete();
        swipeRefresh.setRefreshing(false);
        loadingView.hide();
        if (success) {
            if (videoItems != null && videoItems.size() > 0) {
                noDataView.setVisibility(View.GONE);
                if (pageNo == 0) {
                    videos.clear();
                } else {
                    // Only later pages set hasMore. A reply under 20 items, for example 12, ends
                    // paging, while page 0 leaves the flag as it was.
                    if (videoItems.size() < 20) {
                        adapter.setHasMore(false);
                    } else {
                        adapter.setHasMore(true);
                    }
                }
                videos.addAll(videoItems);
                adapter.notifyDataSetChanged();
            } else if (videos.isEmpty()){
                noDataView.showNoData();
            }
        } else {
            if (videos.isEmpty()) {
                noDataView.showLoadFailed();
            }
        }
    }

    @Override
    public void onRecommended(boolean success, ArrayList<VideoItem> videoItems, String action, int pageNo) {

    }
}
