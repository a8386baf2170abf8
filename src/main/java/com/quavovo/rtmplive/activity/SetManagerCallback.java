/*
 * After the info for a newly set manager is fetched, adds a system comment of that user's nick
 * followed by the be-set-manager text. The comment is typed TYPE_SET_MANAGER, with the host info
 * and role attached.
 */
package com.quavovo.rtmplive.activity;

import com.quavovo.kushow.R;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.rtmplive.model.CommentBean;

class SetManagerCallback implements UserInfoCache.UserInfoCallback {
	final StartShowActivity activity;
	SetManagerCallback(StartShowActivity act){
		activity = act;
	}
	@Override
	public void onResult(boolean success, final UserInfo userInfo,
			Object tag) {
		activity.commentView.addComment(null,
				null, userInfo.nick + activity.getString(R.string.be_set_manager),
				CommentBean.TYPE_SET_MANAGER, activity.hostInfo, activity.userRole);
	}

}
