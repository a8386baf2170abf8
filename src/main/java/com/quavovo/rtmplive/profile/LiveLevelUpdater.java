/*
 * Runnable that writes a streamer's live-level info into the local ShowerInfoDao for one uid,
 * updating an existing row or inserting a new one.
 */
package com.quavovo.rtmplive.profile;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.rtmplive.dao.ShowerInfoDao;
import com.quavovo.rtmplive.model.ShowerInfoBean;

final class LiveLevelUpdater implements Runnable {
	
	final int targetUid;
	final ShowerInfoBean info;
	
	LiveLevelUpdater(int targetUid, ShowerInfoBean info) {
		this.targetUid = targetUid;
		this.info = info;
	}
	
	@Override
	public void run() {
		
		ShowerInfoDao infoDao = ShowerInfoDao.getInstance(HSingApplication.getInstance());
		
		if (infoDao.exists(targetUid)) {
			// The level info is read from the bean when run executes, not when the task is built.
			infoDao.update(targetUid, info.getLiveLevelInfo());
		} else {
			infoDao.insert(targetUid, info.getLiveLevelInfo());
		}
	}
	
}
