/*
 * Confirm-exit handler for the video fixing screen: cancels the dialog, posts a successful
 * response event with id 110114, releases the activity's recorders and finishes it.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.views.CustomDialog;

class FixVideoExitListener implements Callbacks.OnSelectListener {
	final FixVideoActivity activity;

	FixVideoExitListener(FixVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelect(CustomDialog dialog, int position) {
		dialog.cancel();

		EventDispatcher.ResponseEvent response = new EventDispatcher.ResponseEvent(110114);
		response.success = true;
		// The event goes through the shared dispatcher instance, so any callback registered for
		// this id receives it.
		EventDispatcher.getInstance().post(response);

		activity.releaseRecorders();
		activity.finish();
	}
}
