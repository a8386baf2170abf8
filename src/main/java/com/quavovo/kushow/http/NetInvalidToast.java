/*
 * Shows the net_is_invalid_tip string resource as a MessageToast on the application instance when
 * run.
 */
package com.quavovo.kushow.http;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.views.MessageToast;

final class NetInvalidToast implements Runnable {

	@Override
	public void run() {
		MessageToast.showResource(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
	}

}
