/*
 * Used when replying from a user card. It makes the given user the reply target and opens the chat
 * panel with a hint of the reply label, "@" and that user's nick.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomUserInfo;

import com.quavovo.kushow.R;
import com.quavovo.rtmplive.callback.UserListener;

class StartShowCardReplyListener implements UserListener {
	final StartShowActivity activity;
	StartShowCardReplyListener(StartShowActivity act){
		activity = act;
	}
	@Override
	public void onToggle(boolean flag) {
		// do nothing
	}

	@Override
	public void onUserEnter(KRoomUserInfo kri) {
		activity.targetInfo = kri;
		activity.chatPanel.showWithHint(activity.getResources().getString(R.string.reply)
				+ "@" + activity.targetInfo.getNick() + "：");
	}

	
}
