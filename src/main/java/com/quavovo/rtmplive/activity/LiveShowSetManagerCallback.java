/*
 * Adds a set-as-manager notice to the comment list once a user's info has loaded.
 */
package com.quavovo.rtmplive.activity;

import com.quavovo.kushow.R;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.rtmplive.model.CommentBean;

class LiveShowSetManagerCallback implements UserInfoCache.UserInfoCallback {
    final LiveShowActivity activity;

    LiveShowSetManagerCallback(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, UserInfo userInfo, Object param) {
        // The notice has no sender or target. Its text is the user's nick followed by
        // be_set_manager.
        activity.commentView.addComment(null, null, userInfo.nick + activity.getString(R.string.be_set_manager), CommentBean.TYPE_SET_MANAGER, activity.showerInfo, activity.userRole);
    }
}
