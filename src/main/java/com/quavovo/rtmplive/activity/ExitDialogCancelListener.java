/*
 * Handles the cancel button of the leave-room dialog. It only closes that dialog, so the show
 * carries on untouched.
 */
package com.quavovo.rtmplive.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ExitDialogCancelListener implements Callbacks.OnSelectListener {
	final StartShowActivity activity;
	ExitDialogCancelListener(StartShowActivity act){
		activity = act;
	}
	@Override
	public void onSelect(CustomDialog customDialog, int position) {
		activity.leaveRoomDialog.cancel();;
	}
}
