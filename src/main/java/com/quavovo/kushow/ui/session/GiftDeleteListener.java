package com.quavovo.kushow.ui.session;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

/**
 * Queues deletion through deleteGift, so the store delete runs and listeners get onGiftDeleted.
 */
class GiftDeleteListener implements Callbacks.OnSelectListener {

	final SessionGiftActivity activity;
	final int position;

	GiftDeleteListener(SessionGiftActivity sga, int pos) {
		activity = sga;
		position = pos;
	}

	@Override
	public void onSelect(CustomDialog cd, int which) {
		// 确定删除
		activity.sessionManager.deleteGift(activity.messages.get(position));
		cd.cancel();
	}

}
