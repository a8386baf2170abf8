/*
 * Reacts to page changes in the contribution dialog's pager by highlighting the matching tab and
 * checking its radio button, so swipes and tabs stay in step; scroll callbacks are ignored.
 */
package com.quavovo.rtmplive.dialog;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavovo.kushow.R;

class ContributionPageListener implements ViewPager.OnPageChangeListener {
    final ContributionDialog dialog;

    ContributionPageListener(ContributionDialog contributionDialog) {
        dialog = contributionDialog;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stores the page. For each of the three tabs, the selected one gets a visible indicator
        // and accent text colour, and the others get a hidden indicator and grey text.
        ContributionPageListener.this.dialog.selectedPage = position;
        for (int i = 0; i < 3; i++) {
            if (i == position) {
                ContributionPageListener.this.dialog.tabIndicators[i].setVisibility(View.VISIBLE);
                ContributionPageListener.this.dialog.tabButtons[i].setTextColor(0xff27c2a3);
            } else {
                ContributionPageListener.this.dialog.tabIndicators[i].setVisibility(View.GONE);
                ContributionPageListener.this.dialog.tabButtons[i].setTextColor(0xff333333);
            }
        }
        // Checking the radio fires ContributionCheckListener, which asks the pager for the page it
        // already shows.
        if (position == 0)
            ContributionPageListener.this.dialog.tabGroup.check(R.id.dialog_contribution_this);
        else if (position == 1)
            ContributionPageListener.this.dialog.tabGroup.check(R.id.dialog_contribution_week);
        else if (position == 2)
            ContributionPageListener.this.dialog.tabGroup.check(R.id.dialog_contribution_montu);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
