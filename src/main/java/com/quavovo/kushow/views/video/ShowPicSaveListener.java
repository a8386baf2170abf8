/*
 * Once the image loader finishes, this listener saves the loaded bitmap to a file in the photo
 * directory. It does not touch the popup.
 */
package com.quavovo.kushow.views.video;

import android.graphics.Bitmap;
import android.view.View;

import com.quavovo.kushow.util.PathUtils;

import java.io.File;

class ShowPicSaveListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final ShowVerifyCallback parent;

    ShowPicSaveListener(ShowVerifyCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
        super.onLoadingComplete(url, view, loadedImage);
        // It writes to the same fixed file name that ShowPicSaveOpenListener uses, at JPEG quality
        // 100.
        PathUtils.saveBitmap(new File(PathUtils.getPhotoDir(), "crop_chooseShowPicUtil.jpg"), loadedImage, 100);
    }
}
