/*
 * Keeps chat and the contribution arrows in step with a panel's expanded state.
 */
package com.quavovo.rtmplive.activity;

import com.quavovo.rtmplive.callback.StateListener;

class LiveShowSwitchListener implements StateListener {
    final LiveShowActivity activity;

    LiveShowSwitchListener(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(boolean expanded) {
        // Chat is hidden while the panel is expanded.
        activity.setChatVisible(!expanded);
        // Type 2 drives flowerArrow and type 1 drives zhuanArrow. Any other type leaves both
        // arrows alone.
        if (activity.contributionDialog.getContributionType() == 2) {
            activity.flowerArrow.setChecked(expanded);
        } else if (activity.contributionDialog.getContributionType() == 1) {
            activity.zhuanArrow.setChecked(expanded);
        }
    }
}
