/*
 * Handles the confirm button of the disconnect dialog. It closes the dialog, has the native room
 * layer leave, and shows the progress dialog with the statistics message.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class LeaveRoomDialogListener implements Callbacks.OnSelectListener {
	final StartShowActivity activity;
	LeaveRoomDialogListener(StartShowActivity act){
		activity = act;
	}
	@Override
	public void onSelect(CustomDialog customDialog, int position) {
		activity.disconnectDialog.cancel();
		KRoomJNI.leaveRoom();
		// The message and markCancelled are set before show, the same sequence
		// ExitDialogConfirmListener uses.
		activity.progressDialog.setMessage(activity.getResources().getString(R.string.statistical_info));
		activity.progressDialog.markCancelled();
		activity.progressDialog.show();
	}
}
