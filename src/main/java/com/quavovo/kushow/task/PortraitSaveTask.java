/*
 * Runnable that writes a loaded portrait bitmap to crop_portrait.jpg in the photo folder, passing
 * 100 to PathUtils.saveBitmap; this is the file the head photo upload reads.
 */
package com.quavovo.kushow.task;

import android.graphics.Bitmap;

import com.quavovo.kushow.util.PathUtils;

import java.io.File;

class PortraitSaveTask implements Runnable {

    final PortraitLoader.PortraitLoadListener listener;
    final Bitmap bitmap;

    PortraitSaveTask(PortraitLoader.PortraitLoadListener listener, Bitmap bitmap) {
        this.listener = listener;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        PathUtils.saveBitmap(new File(PathUtils.getPhotoDir(), "crop_portrait.jpg"), bitmap, 100);
    }
}
