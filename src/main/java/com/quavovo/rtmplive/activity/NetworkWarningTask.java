/*
 * Shows the poor-network toast, collects the streamer log and offers the disconnect dialog when
 * warn is true. When warn is false, run does nothing.
 */
package com.quavovo.rtmplive.activity;

import com.quavovo.kushow.R;

class NetworkWarningTask implements Runnable {
	final StartShowActivity activity;
	final boolean warn;
	NetworkWarningTask(StartShowActivity act,boolean w){
		activity = act;
		warn = w;
	}
	@Override
	public void run() {
		if (warn) {
			activity.showErrorToast(R.string.network_not_good, true);
			// The log is collected only when a streamer exists.
			if (activity.streamer != null) {
				activity.streamer.collectLog();
			}
			// The dialog is shown only once. It is not shown while the activity finishes or over a
			// visible progress dialog.
			if (!activity.disconnectDialog.isShowing() && !activity.isFinishing() && !activity.progressDialog.isShowing()) {
				activity.disconnectDialog.show();
			}
		} 
	}

}
