/*
 * Runs on its own thread to show the crash dialog over the top activity, storing it in the
 * handler's crashDialog so that a later crash does not open a second one. When there is no usable
 * activity, or showing fails, the app is quit at once.
 */
package com.quavovo.kushow.util;

import android.app.Activity;
import android.os.Looper;

import com.quavovo.kushow.R;
import com.quavovo.kushow.views.OkMessageDialog;

class CrashDialogTask implements Runnable {

	final GlobalExceptionHandler handler;

	CrashDialogTask(GlobalExceptionHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		// Looper.prepare and the closing Looper.loop give this background thread a message loop,
		// so the dialog can be built and shown here.
		Looper.prepare();
		Activity activity = ActivityUtil.getTopActivity();
		if (activity != null && !activity.isFinishing())
		{
			handler.crashDialog = new OkMessageDialog(activity);
			handler.crashDialog.setCancelable(false);
			handler.crashDialog.setCanceledOnTouchOutside(false);
			handler.crashDialog.setMessageRes(R.string.exception_prompt);
			handler.crashDialog
					.setOnDismissListener(new CrashDialogDismissListener(this));
			if (!activity.isFinishing()) {
				try
				{
					handler.crashDialog.show();
				}
				catch (Exception e)
				{
					SessionController.forceQuit();
				}
			}
			else
			{
				SessionController.forceQuit();
			}
		} 
		else
		{
			SessionController.forceQuit();
		}
		Looper.loop();
	}
}
