/*
 * Dialog choice handler that only cancels the dialog; the gift activity it holds is not read.
 */
package com.quavovo.kushow.ui.session;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class GiftCancelListener implements Callbacks.OnSelectListener {

	final SessionGiftActivity activity;

	GiftCancelListener(SessionGiftActivity sga) {
		activity = sga;
	}

	@Override
	public void onSelect(CustomDialog cd, int which) {
		cd.cancel(); // 取消
	}

}
