package com.quavovo.kushow.ui.video.dub;

import android.os.Bundle;
import android.view.View;

import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.ui.userspace.VideoListBaseFragment;

import java.util.ArrayList;

/**
 * Video list for one dub id. Only onVideoListLoaded updates the list; the refresh and append
 * callbacks ignore their results.
 */
public class VideoListFragment extends VideoListBaseFragment {

    private int dubId;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        newId = args.getInt("extra_new_id");
        dubId = args.getInt("extra_dub_id");
        requestAction = args.getString("extra_action");
    }

    @Override
    protected void loadData() {
        requestVideos(dubId);
    }

    @Override
    protected void markLoaded() {
        loaded = true;
    }

    @Override
    public void onVideoListRefreshed(boolean success, ArrayList<VideoItem> videos, String action, int nextPage) {

    }

    @Override
    public void onVideoListAppended(boolean success, ArrayList<VideoItem> videos, String action, int nextPage) {

    }

    @Override
    public void onVideoListLoaded(boolean success, ArrayList<VideoItem> videos, String action, int nextPage) {
        // Results tagged with another action are dropped. If requestAction is null, every result
        // is ignored.
        if (requestAction != null && requestAction.equals(action)) {
            loading = false;
            listView.loadMoreComplete();
            refreshLayout.setRefreshing(false);
            loadingView.hide();
            if (success) {
                if (videos != null && videos.size() > 0) {
                    noDataView.setVisibility(View.GONE);
                    // A non-empty result replaces the whole list instead of appending to it.
                    videoList.clear();
                    videoList.addAll(videos);
                    adapter.notifyDataChanged();
                } else {
                    // An empty or failed result keeps the old rows on screen. A placeholder
                    // appears only when nothing was loaded before.
                    if (videoList.isEmpty()) {
                        noDataView.showNoData();
                    }
                }
            } else {
                if (videoList.isEmpty()) {
                    noDataView.showError();
                }
            }
        }
    }

}
