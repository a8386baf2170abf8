/*
 * Stores the user picked from a list as the reply target. It then opens the chat panel with a hint
 * made of the reply label, "@" and the nick. onToggle does nothing.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomUserInfo;

import com.quavovo.kushow.R;
import com.quavovo.rtmplive.callback.UserListener;

class ReplyTargetUserListener implements UserListener {
	final StartShowActivity activity;
	ReplyTargetUserListener(StartShowActivity act){
		activity = act;
	}
	@Override
	public void onToggle(boolean flag) {
	}

	@Override
	public void onUserEnter(KRoomUserInfo kri) {
		activity.targetInfo = kri;
		activity.chatPanel.showWithHint(activity.getResources().getString(R.string.reply)+"@" + activity.targetInfo.getNick()+"："); 
	}
}
