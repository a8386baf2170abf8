/*
 * Handles chat input in LiveShowActivity. A user with opRole 1 gets only a cannot-talk toast.
 * Otherwise the text goes to sendTip, or to the room through KRoomJNI.sendTxt and into the comment
 * view.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

import com.quavovo.kushow.R;
import com.quavovo.kushow.views.ChatInputLayout;
import com.quavovo.rtmplive.model.CommentBean;

class LiveShowChatListener implements ChatInputLayout.ChatInputListener {
	
	final LiveShowActivity activity;
	LiveShowChatListener(LiveShowActivity act){
		activity = act;
	}
	@Override
	public void onSend(String message) {
		if (activity.opRole == 1) {
			activity.showToast(activity.getString(R.string.cannot_talk));
		} else {
			// sendAsTip routes the text to sendTip. Unlike StartShowChatListener, no barrage is
			// shown here.
			if (activity.sendAsTip) {
				activity.sendTip(message);
			} else {
				// Without a replyTarget the text is sent to uid 0. Otherwise it goes to the
				// target's uid, cast from long to int, and the comment names the target.
				if (activity.replyTarget == null) {
					KRoomJNI.sendTxt(0, message, 0);
					activity.commentView.addComment(activity.selfInfo, null, message, CommentBean.TYPE_MSG, activity.showerInfo, activity.userRole);
				} else {
					KRoomJNI.sendTxt((int) activity.replyTarget.getUid(), message, 0);
					activity.commentView.addComment(activity.selfInfo, activity.replyTarget, message, CommentBean.TYPE_MSG, activity.showerInfo, activity.userRole);
				}
			}
		}
		// Runs on every path, including the muted one, so the input dialog always closes after a
		// send.
		activity.chatInputDialog.dismiss();
	}

	@Override
	public void onInputTouched() {
	}

}
