/*
 * Closes and reopens the WorksCache disk cache, deletes the entries of the dub directory, then
 * posts a response event saying whether the close succeeded.
 */
package com.quavovo.kushow.util;

import android.util.Log;

import com.quavovo.kushow.event.EventDispatcher;

import java.io.File;
import java.io.IOException;

class ClearCacheTask implements Runnable {
	final WorksCache owner;

    ClearCacheTask(WorksCache worksCache) {
        owner = worksCache;
    }

    @Override
    public void run() {
    	// Holding owner.lock blocks the cache's other locked operations until the reset ends.
    	// initDiskCache reenters the same lock and sets initializing back to false.
    	synchronized (owner.lock) {
            owner.initializing = true;
            EventDispatcher.ResponseEvent event = new EventDispatcher.ResponseEvent(208);
            event.success = false;
            if (owner.diskCache != null && !owner.diskCache.isClosed()) {
                try {
                    owner.diskCache.close();
                    event.success = true;
                } catch (IOException e) {
                    Log.e("WorksCache", "clearCache - " + e);
                }
                owner.diskCache = null;
                owner.initDiskCache();
            }
            
            try {
    			// Only direct entries are deleted. A null listFiles result lands in the catch.
    			File file = new File(PathUtils.getDubDir());
    			
    			if (file.exists()) {
    				File[] files = file.listFiles();
    				
    				for (File temp : files) {
    					if (temp.exists()) {
    						temp.delete();
    					}
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

            // The event is posted even when nothing was closed; success is true only if close did
            // not throw.
            EventDispatcher.getInstance().post(event);
        }
    }
}
