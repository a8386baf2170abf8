/*
 * Sets the chosen user as targetInfo, so StartShowChatListener later addresses messages to that
 * uid. It then opens the chat panel with a hint of the reply label, "@" and the nick.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomUserInfo;

import com.quavovo.kushow.R;
import com.quavovo.rtmplive.callback.UserListener;

class ReplyTargetUserPicker implements UserListener {
	final StartShowActivity activity;
	ReplyTargetUserPicker(StartShowActivity act){
		activity = act;
	}
	@Override
	public void onToggle(boolean flag) {
		
	}

	@Override
	public void onUserEnter(KRoomUserInfo kri) {
		activity.targetInfo = kri;
		activity.chatPanel.showWithHint(activity.getResources().getString(R.string.reply)
				+ "@" + activity.targetInfo.getNick() + "：");
	}
}
