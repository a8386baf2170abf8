/*
 * Opens the web page for a tapped banner. The live show adapter's holder attaches this listener to
 * the banner row. On a tap it looks up the banner in that adapter's banner list by pager position
 * and starts the web activity from the application context, passing the banner, its name as the
 * title and its link as the URL.
 */
package com.quavovo.rtmplive.adapter;

import android.content.Intent;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.activity.ActivityWebActivity;
import com.quavovo.kushow.model.Banner;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.views.AutoScrollViewPager;

class BannerClickListener implements AutoScrollViewPager.OnPageClickListener {

    final LiveShowAdapter.LiveShowViewHolder holder;

    BannerClickListener(LiveShowAdapter.LiveShowViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onPageClick(AutoScrollViewPager finalPager, int position) {
        Banner banner = holder.getAdapter().banners.get(position);
        Intent intent = new Intent(HSingApplication.getInstance(), ActivityWebActivity.class);
        intent.putExtra("extra_banner", banner);
        intent.putExtra("actionbar_title", banner.mName);
        intent.putExtra("base_webview_url", banner.mLink);
        ActivityUtil.startActivityWithFlags(HSingApplication.getInstance(), intent);
    }
}
