package com.quavovo.kushow.ui.video.dub;

import android.os.Bundle;
import android.view.View;

import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.ui.userspace.VideoListBaseFragment;

import java.util.ArrayList;

/**
 * Video list for one dub id. Only onVideos updates the list; the cached and recommended
 * callbacks ignore their results.
 */
public class VideoListFragment extends VideoListBaseFragment {

    private int dubId;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        newId = args.getInt("extra_new_id");
        dubId = args.getInt("extra_dub_id");
        action = args.getString("extra_action");
    }

    @Override
    protected void loadFirstPage() {
        loadPage(dubId);
    }

    @Override
    protected void onViewsReady() {
    }

    /** The dub's works come as one list: every load, refresh and retry asks for the dub's id. */
    @Override
    protected void loadPage(int page) {
        super.loadPage(dubId);
    }

    @Override
    public void onCachedVideos(boolean success, ArrayList<VideoItem> videos, String action, int nextPage) {

    }

    @Override
    public void onRecommended(boolean success, ArrayList<VideoItem> videos, String action, int nextPage) {

    }

    @Override
    public void onVideos(boolean success, ArrayList<VideoItem> videos, String action, int nextPage) {
        // Results tagged with another action are dropped. If action is null, every result
        // is ignored.
        if (this.action != null && this.action.equals(action)) {
            loading = false;
            pullToRefresh.onRefreshComplete();
            swipeRefresh.setRefreshing(false);
            loadingView.hide();
            if (success) {
                if (videos != null && videos.size() > 0) {
                    noDataView.setVisibility(View.GONE);
                    // A non-empty result replaces the whole list instead of appending to it.
                    this.videos.clear();
                    this.videos.addAll(videos);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty or failed result keeps the old rows on screen. A placeholder
                    // appears only when nothing was loaded before.
                    if (this.videos.isEmpty()) {
                        noDataView.showNoData();
                    }
                }
            } else {
                if (this.videos.isEmpty()) {
                    noDataView.showLoadFailed();
                }
            }
        }
    }

}
