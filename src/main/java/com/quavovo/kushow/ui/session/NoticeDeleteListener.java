package com.quavovo.kushow.ui.session;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

/**
 * Queues deletion through deleteNotice, so listeners get onNoticeDeleted and the session row is not
 * refreshed.
 */
class NoticeDeleteListener implements Callbacks.OnSelectListener {
	
	final SessionNoticeActivity activity;
	final int position;

	NoticeDeleteListener(SessionNoticeActivity sna, int pos) {
		activity = sna;
		position = pos;
	}

	@Override
	public void onSelect(CustomDialog cd, int which) {
		// 确定删除
		activity.sessionManager.deleteNotice(activity.messages.get(position));
		cd.cancel();
	}

}
