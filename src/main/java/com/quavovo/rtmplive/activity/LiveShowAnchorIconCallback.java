/*
 * Takes the result of the anchor's user info lookup and puts that user's identity icon on the
 * anchor avatar view.
 */
package com.quavovo.rtmplive.activity;

import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.UserInfoCache;

class LiveShowAnchorIconCallback implements UserInfoCache.UserInfoCallback {
    final LiveShowActivity activity;

    LiveShowAnchorIconCallback(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, UserInfo userInfo, Object param) {
        // On failure the avatar keeps its current icon and userInfo is never read.
        if (success) {
            activity.showerAvatar
                    .setAnchorIcon(userInfo.getIdentity_icon());
        }
    }
}
