/*
 * Saves one video item through the video DAO when run; updateVideo hands it the caller's own item
 * while the memory cache keeps a clone.
 */
package com.quavovo.kushow.util;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.db.UserVideoDao;
import com.quavovo.kushow.model.VideoItem;

class SaveVideoRunnable implements Runnable {
    final VideoInfoManager manager;
    final VideoItem video;

    SaveVideoRunnable(VideoInfoManager manager, VideoItem video) {
        this.manager = manager;
        this.video = video;
    }

    @Override
    public void run() {
        UserVideoDao.getInstance(HSingApplication.getInstance()).save(video);
    }
}
