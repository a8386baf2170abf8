package com.quavovo.kushow.views.video;

import android.graphics.Bitmap;
import android.view.View;

import com.quavovo.kushow.util.PathUtils;

import java.io.File;

/**
 * Used once the popup is closed. It only saves the image to the shared file, and no screen is
 * opened.
 */
class ShowPicSaveListener extends com.c.a.b.f.c {
    final ShowVerifyCallback parent;

    ShowPicSaveListener(ShowVerifyCallback parent) {
        this.parent = parent;
    }

    @Override
    public void a(String url, View view, Bitmap loadedImage) {
        super.a(url, view, loadedImage);
        PathUtils.saveBitmap(new File(PathUtils.getPhotoDir(), "crop_chooseShowPicUtil.jpg"), loadedImage, 100);
    }
}
