package com.quavovo.kushow.ui.session;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

/**
 * Queues deletion through deleteFans, which also refreshes the session row and fires
 * onFansDeleted.
 */
class FansDeleteListener implements Callbacks.OnSelectListener {
	
	final SessionFansActivity activity;
	final int position;
	
	FansDeleteListener(SessionFansActivity sfa, int pos) {
		activity = sfa;
		position = pos;
	}

	@Override
	public void onSelect(CustomDialog cd, int which) {
		// 确定删除
		activity.sessionManager.deleteFans(activity.messages.get(position));
		cd.cancel();
	}

}
