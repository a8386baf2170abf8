/*
 * Records the selected user in the activity's targetInfo and shows the chat panel with a reply
 * hint of the label, "@" and the nick. The toggle callback is empty.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomUserInfo;

import com.quavovo.kushow.R;
import com.quavovo.rtmplive.callback.UserListener;

class ReplyTargetUserSelector implements UserListener {

	final StartShowActivity activity;
	ReplyTargetUserSelector(StartShowActivity act){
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
