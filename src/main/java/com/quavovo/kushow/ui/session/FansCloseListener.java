/*
 * Dialog choice handler that, like the cancel handler, only cancels the dialog and leaves the fans
 * activity untouched.
 */
package com.quavovo.kushow.ui.session;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class FansCloseListener implements Callbacks.OnSelectListener {

	final SessionFansActivity activity;

	FansCloseListener(SessionFansActivity sfa) {
		activity = sfa;
	}

	@Override
	public void onSelect(CustomDialog cd, int which) {
		cd.cancel(); // 取消
	}

}
