/*
 * Maps the checked tab in the contribution dialog's radio group to a page of its view pager, so
 * tapping a tab scrolls to that ranking page.
 */
package com.quavovo.rtmplive.dialog;

import android.widget.RadioGroup;

import com.quavovo.kushow.R;

class ContributionCheckListener implements RadioGroup.OnCheckedChangeListener {
    final ContributionDialog dialog;

    ContributionCheckListener(ContributionDialog contributionDialog) {
        dialog = contributionDialog;
    }

    /**
     * RadioGroup选择监听
     *
     * @param group     RadioGroup
     * @param checkedId RadioButton控件Id
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tab ids map to pages in order: the "this" tab to page 0, week to 1 and montu to 2. Any
        // other id leaves the pager alone, and the true argument animates the scroll.
        if (checkedId == R.id.dialog_contribution_this)
            ContributionCheckListener.this.dialog.viewPager.setCurrentItem(0, true);
        else if (checkedId == R.id.dialog_contribution_week)
            ContributionCheckListener.this.dialog.viewPager.setCurrentItem(1, true);
        else if (checkedId == R.id.dialog_contribution_montu)
            ContributionCheckListener.this.dialog.viewPager.setCurrentItem(2, true);
    }
}
