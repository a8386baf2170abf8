/*
 * Dialog choice handler that cancels the dialog, then asks RelationManager to unfocus the sender
 * of the bound message, passing the fixed code 3302.
 */
package com.quavovo.kushow.ui.session;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.model.MessageItem;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.views.CustomDialog;

class FansUnfocusListener implements Callbacks.OnSelectListener {
	
	final SessionFansActivity activity;
	final MessageItem item;

	FansUnfocusListener(SessionFansActivity sfa, MessageItem m) {
		activity = sfa;
		item = m;
	}

	@Override
	public void onSelect(CustomDialog cd, int which) {
		cd.cancel();
		RelationManager.getInstance().unfocus(item.mUid, 3302);
	}

}
