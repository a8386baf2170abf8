/*
 * Adds an optional banner row at the top of the hot-video list. When the banner list is non-null
 * and non-empty, getHeaderCount reports one header and position 0 gets view type 101. That row is
 * inflated from view_pager_banner and bound by handing the banner list to a BannerViewPager.
 * Because HotVideoAdapter subtracts getHeaderCount when indexing videos, every video moves down
 * one position while banners are shown.
 */
package com.quavovo.kushow.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.Banner;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.views.video.BannerViewPager;

import java.util.ArrayList;

public class BannerAdapter extends HotVideoAdapter {

    /**
     * A null or empty list means no header row, and the video rows start at position 0.
     */
    ArrayList<Banner> banners;

    public BannerAdapter(ArrayList<VideoItem> videos) {
        super(videos);
    }

    public boolean hasBanners() {
        return banners != null && !banners.isEmpty();
    }

    @Override
    public int getHeaderCount() {
        return hasBanners() ? 1 : 0;
    }

    // 101: banner header
    @Override
    protected int getContentViewType(int position) {
        // Only position 0 can be the banner, and only while banners exist; every other position
        // falls through to the video type.
        return position == 0 && hasBanners()
                ? 101 : super.getContentViewType(position);
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 101) {
            View bannerView = LayoutInflater.from(HSingApplication.getInstance())
                    .inflate(R.layout.view_pager_banner, parent, false);
            holder = new BannerViewHolder(bannerView);
        } else {
            holder = super.createContentViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType returns getContentViewType for every non-footer position, so this
        // matches the 101 chosen above.
        if (getItemViewType(position) == 101) {
            ((BannerViewHolder) holder).bindBanners();
        } else {
            super.bindContentViewHolder(holder, position);
        }
    }

    /**
     * Only stores the list without notifying the adapter, so the header count and row positions
     * change only after the caller refreshes the list.
     */
    public void setBanners(ArrayList<Banner> banners) {
        this.banners = banners;
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        /** The adapter whose banners this row shows, for BannerClickListener. */
        final BannerAdapter adapter = BannerAdapter.this;

        public BannerViewHolder(View itemView) {
            super(itemView);
        }

        public void bindBanners() {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // In a staggered grid the banner must span all columns instead of sitting in one
            // column beside a video.
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) params;
                p.setFullSpan(true);
            }
            // The cast relies on the root view of view_pager_banner being a BannerViewPager.
            BannerViewPager bannerViewPager = (BannerViewPager) itemView;
            bannerViewPager.setBanners(banners);
            // A new listener is attached on every bind, and it receives this holder, through which
            // it reaches the adapter.
            bannerViewPager.setOnPageClickListener(new BannerClickListener(this));
        }

    }

}
