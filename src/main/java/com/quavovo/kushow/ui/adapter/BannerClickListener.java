/*
 * Opens ActivityWebActivity for the banner on the tapped pager page. The banner, its name and its
 * link go in as intent extras, and the launch goes through ActivityUtil with the application
 * instance as context.
 */
package com.quavovo.kushow.ui.adapter;

import android.content.Intent;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.activity.ActivityWebActivity;
import com.quavovo.kushow.model.Banner;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.views.AutoScrollViewPager;

class BannerClickListener implements AutoScrollViewPager.OnPageClickListener {
    final BannerAdapter.BannerViewHolder holder;

    BannerClickListener(BannerAdapter.BannerViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onPageClick(AutoScrollViewPager view, int position) {
        // The banner is read from the adapter's list at click time, so position must be a valid
        // index into that list when the page is tapped.
        Banner banner = this.holder.adapter.banners.get(position);
        Intent intent = new Intent(HSingApplication.getInstance(), ActivityWebActivity.class);
        intent.putExtra("extra_banner", banner);
        intent.putExtra("actionbar_title", banner.mName);
        intent.putExtra("base_webview_url", banner.mLink);
        ActivityUtil.startActivityWithFlags(HSingApplication.getInstance(), intent);
    }
}
