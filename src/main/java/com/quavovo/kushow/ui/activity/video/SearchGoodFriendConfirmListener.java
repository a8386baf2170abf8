/*
 * Confirmation handler that calls the relation manager's unfocus with the user id fixed at
 * construction and the value 3404, then cancels the dialog.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.views.CustomDialog;

class SearchGoodFriendConfirmListener implements Callbacks.OnSelectListener {
	final SearchGoodFriendActivity activity;
	/**
	 * User id passed to unfocus when the dialog is confirmed.
	 */
	final int userId;

	SearchGoodFriendConfirmListener(SearchGoodFriendActivity activity, int userId) {
		this.activity = activity;
		this.userId = userId;
	}

	@Override
	public void onSelect(CustomDialog dialog, int position) {
		RelationManager.getInstance().unfocus(userId, 3404);
		dialog.cancel();
	}
}
