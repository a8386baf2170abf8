/*
 * Dialog choice handler that only cancels the dialog it was given; it reads nothing from the
 * comment activity it holds.
 */
package com.quavovo.kushow.ui.session;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class CommentCancelListener implements Callbacks.OnSelectListener {

	final SessionCommentActivity activity;

	CommentCancelListener(SessionCommentActivity a) {
		activity = a;
	}

	@Override
	public void onSelect(CustomDialog cd, int which) {
		cd.cancel();// 取消
	}

}
