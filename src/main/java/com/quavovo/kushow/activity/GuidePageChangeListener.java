/*
 * Follows page changes in the guide pager: it records the current page index on the activity and,
 * when the last page is selected, opens the login screen instead of refreshing the page indicator
 * dots.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.quavovo.kushow.ui.activity.login.LoginActivity;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    final GuideActivity activity;

    GuidePageChangeListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.activity.currentPage = position;
        // With five pages, selecting index 4 launches LoginActivity while indices 0 to 3 only
        // update the dots; the guide activity is not finished here.
        if (position == this.activity.pageViews.size() - 1) {
            Intent intent = new Intent(this.activity, LoginActivity.class);
            this.activity.startActivity(intent);
            return;
        }
        this.activity.updateDots();
    }
}
