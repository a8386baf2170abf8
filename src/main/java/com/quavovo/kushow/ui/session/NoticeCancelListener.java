/*
 * Dialog choice handler that only cancels the dialog; the notice activity it holds is not read.
 */
package com.quavovo.kushow.ui.session;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class NoticeCancelListener implements Callbacks.OnSelectListener {

	final SessionNoticeActivity activity;

	NoticeCancelListener(SessionNoticeActivity sna) {
		activity = sna;
	}

	@Override
	public void onSelect(CustomDialog cd, int which) {
		cd.cancel(); // 取消
	}

}
