package com.quavovo.kushow.ui.activity.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that finishes the shooting activity on the "action_finish_activity" action;
 * any other action is ignored.
 */
class ShootVideoFinishReceiver extends BroadcastReceiver {
	final ShootVideoActivity activity;

	ShootVideoFinishReceiver(ShootVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Putting the constant first also handles a null action.
		if ("action_finish_activity".equals(action)) {
			activity.finish();
		}
	}
}
