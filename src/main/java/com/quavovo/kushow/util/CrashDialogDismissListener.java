/*
 * Dismiss listener for the crash dialog that ends the app through SessionController.forceQuit,
 * whatever closed the dialog.
 */
package com.quavovo.kushow.util;

import android.content.DialogInterface;

class CrashDialogDismissListener implements
		android.content.DialogInterface.OnDismissListener {

	final CrashDialogTask task;

	CrashDialogDismissListener(CrashDialogTask task) {
		this.task = task;
	}

	@Override
	public void onDismiss(DialogInterface dialoginterface) {
		SessionController.forceQuit();
	}
}
