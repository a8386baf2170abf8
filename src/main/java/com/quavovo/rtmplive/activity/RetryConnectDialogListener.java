/*
 * Handles the retry button of the disconnect dialog. It closes the dialog, shows a reconnecting
 * toast and sends the create-room request again for the same room.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.HostResolver;
import com.quavovo.kushow.views.CustomDialog;

class RetryConnectDialogListener implements Callbacks.OnSelectListener {
	final StartShowActivity activity;
	RetryConnectDialogListener(StartShowActivity act){
		activity = act;
	}
	@Override
	public void onSelect(CustomDialog customDialog, int position) {
		activity.disconnectDialog.cancel();
		activity.showErrorToast(R.string.retry_connect_room, false);
		// The room name is set on the native layer before sendCreateRoom. sendCreateRoom then
		// takes the resolved host, the uid, nick, avatar, app token and the identity fields.
		KRoomJNI.setRoomName(activity.roomName);
		// The uid is a long narrowed to int for the native call.
		KRoomJNI.sendCreateRoom(
				HostResolver.resolveHost(HostResolver.kmgrHost), (int) activity.selfInfo.getUid(),
				activity.selfInfo.getNick(), activity.selfInfo.getAvatar(),
				HSingApplication.getInstance().getToken(),
				activity.selfInfo.getPropers().getIdentity(),
				activity.selfInfo.getPropers().getIdenurl());
	}
}
