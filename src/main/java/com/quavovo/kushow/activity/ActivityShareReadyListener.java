package com.quavovo.kushow.activity;

import com.quavovo.kushow.model.Banner;

/**
 * The banner's share picture is ready: the share sheet gets the banner.
 */
class ActivityShareReadyListener implements ActivityWebActivity.ShareListener {
    final ActivityWebActivity activity;

    ActivityShareReadyListener(ActivityWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShareReady(Banner banner) {
        if (!activity.isFinishing()) {
            activity.onShareReady(banner);
        }
    }
}
