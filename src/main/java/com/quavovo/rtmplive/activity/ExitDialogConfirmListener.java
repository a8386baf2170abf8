package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ExitDialogConfirmListener implements Callbacks.OnSelectListener {
	final StartShowActivity activity;
	ExitDialogConfirmListener(StartShowActivity act){
		activity = act;
	}
	@Override
	public void onSelect(CustomDialog customDialog, int position) {
		activity.leaveRoomDialog.cancel();
		// With joinFailedFlag set the activity just finishes. Otherwise it leaves the room and
		// shows the progress dialog, which back no longer closes.
		if (activity.joinFailedFlag) {
			activity.finish();
		} else {
			KRoomJNI.leaveRoom();
			activity.progressDialog.setMessage(activity.getResources().getString(R.string.statistical_info));
			activity.progressDialog.markCancelled();
			activity.progressDialog.show();
		}
	}

}
