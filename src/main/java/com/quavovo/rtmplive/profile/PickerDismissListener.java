/*
 * Calls the listener's onDone whenever the picker dialog is dismissed, provided show has set a
 * listener and awaitingResult.
 */
package com.quavovo.rtmplive.profile;

import android.content.DialogInterface;

final class PickerDismissListener implements DialogInterface.OnDismissListener {

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (PhotoPicker.listener != null && PhotoPicker.awaitingResult) {
			PhotoPicker.listener.onDone();
		}
	}
}
