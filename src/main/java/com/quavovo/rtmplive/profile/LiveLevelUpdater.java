package com.quavovo.rtmplive.profile;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.rtmplive.dao.ShowerInfoDao;
import com.quavovo.rtmplive.model.ShowerInfoBean;

/**
 * Inserts or updates the live level info stored for one user.
 */
final class LiveLevelUpdater implements Runnable {
	
	/**
	 * Holds the target uid passed by applyInfo, used as the DAO key.
	 */
	final int level;
	final ShowerInfoBean info;
	
	LiveLevelUpdater(int level, ShowerInfoBean info) {
		this.level = level;
		this.info = info;
	}
	
	@Override
	public void run() {
		
		ShowerInfoDao infoDao = ShowerInfoDao.getInstance(HSingApplication.getInstance());
		
		if (infoDao.exists(level)) {
			infoDao.update(level, info.getLiveLevelInfo());
		} else {
			infoDao.insert(level, info.getLiveLevelInfo());
		}
	}
	
}
