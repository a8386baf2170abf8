/*
 * Confirm handler for deleting a comment. It takes the message at the stored row position in the
 * activity's list, queues it for deletion with the activity's session manager, then cancels the
 * dialog.
 */
package com.quavovo.kushow.ui.session;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class CommentDeleteListener implements Callbacks.OnSelectListener {

	final SessionCommentActivity activity;
	final int position;

	CommentDeleteListener(SessionCommentActivity sca, int pos) {
		activity = sca;
		position = pos;
	}

	@Override
	public void onSelect(CustomDialog cd, int which) {
		// 确定删除
		activity.sessionManager.deleteComment(activity.messages.get(position));
		cd.cancel();
	}

}
