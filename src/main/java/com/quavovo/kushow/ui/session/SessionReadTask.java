/*
 * Background task started by markRead. It passes the ids to UserInfoCache.getUserInfos, then posts
 * message 11 so the manager's handler calls onMarkedRead.
 */
package com.quavovo.kushow.ui.session;

import com.quavovo.kushow.util.UserInfoCache;

import java.util.ArrayList;

class SessionReadTask implements Runnable {

	final ArrayList ids;
	final SessionManager manager;

	SessionReadTask(SessionManager sm, ArrayList a) {
		manager = sm;
		ids = a;
	}

	@Override
	public void run() {
		UserInfoCache.getInstance().getUserInfos(ids);
		manager.handler.sendEmptyMessage(11);
	}

}
