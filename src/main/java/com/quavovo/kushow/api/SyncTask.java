/*
 * Runnable that MvManager.scheduleSync submits. When forceSync is set it first deletes files in
 * targetDir that the list no longer names, then caches the list and starts its downloads.
 */
package com.quavovo.kushow.api;

import java.io.File;
import java.util.ArrayList;

class SyncTask implements Runnable {

	final MvManager manager;
	final boolean forceSync;
	final ArrayList mvList;
	final File targetDir;

	SyncTask(MvManager manager, boolean forceSync, ArrayList mvList,
			File targetDir) {
		this.manager = manager;
		this.forceSync = forceSync;
		this.mvList = mvList;
		this.targetDir = targetDir;
	}

	@Override
	public void run() {
		if(forceSync){
			manager.deleteStaleFiles(mvList, targetDir);
		}
		manager.cacheMvs(mvList, targetDir);
	}

}
