/*
 * Handles chat input in StartShowActivity. With operatorRole 1 only a cannot-talk toast is shown.
 * Otherwise the text is sent to the room, added to the comment view and shown in the barrage.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

import com.quavovo.kushow.R;
import com.quavovo.kushow.views.ChatInputLayout;
import com.quavovo.rtmplive.model.CommentBean;

class StartShowChatListener implements ChatInputLayout.ChatInputListener {
	final StartShowActivity activity;
	StartShowChatListener(StartShowActivity act){
		activity = act;
	}
	@Override
	public void onSend(String message) {
		if (activity.operatorRole == 1) {
			activity.showToast(activity.getString(R.string.cannot_talk));
		} else {
			// With sendAsTip set, the text goes to sendTips instead of KRoomJNI.sendTxt.
			if (activity.sendAsTip) {
				activity.sendTips(message);
			} else {
				// A null targetInfo sends to uid 0. Otherwise the message goes to the target's
				// uid, narrowed to int, and both the comment and the barrage name that target.
				if (activity.targetInfo == null) {
					KRoomJNI.sendTxt(0, message, 0);
					activity.commentView.addComment(activity.selfInfo, null, message, CommentBean.TYPE_MSG, activity.hostInfo, activity.userRole);
					activity.bulletBarrage.addMessage(activity.selfInfo, null, message);
				} else {
					KRoomJNI.sendTxt((int)activity.targetInfo.getUid(), message, 0);
					activity.commentView.addComment(activity.selfInfo, activity.targetInfo, message, CommentBean.TYPE_MSG, activity.hostInfo, activity.userRole);
					activity.bulletBarrage.addMessage(activity.selfInfo, activity.targetInfo, message);
				}
			}
		}
		// Runs on every path, so the chat panel always closes after a send, muted or not.
		activity.chatPanel.dismiss();
	}

	@Override
	public void onInputTouched() {
		
	}
}
