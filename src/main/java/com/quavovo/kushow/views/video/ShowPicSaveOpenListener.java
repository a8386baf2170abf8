/*
 * This listener finishes the approved-verification path that ShowVerifyCallback starts while the
 * popup is still visible. When the thumbnail load ends, it hides the popup's spinner, opens
 * PrepareLiveShowActivity and closes the popup, reaching the popup through the callback's field.
 * Only on success is the bitmap first saved to the shared crop file.
 */
package com.quavovo.kushow.views.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.quavovo.kushow.util.PathUtils;
import com.quavovo.rtmplive.activity.PrepareLiveShowActivity;

import java.io.File;

class ShowPicSaveOpenListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final ShowVerifyCallback parent;

    ShowPicSaveOpenListener(ShowVerifyCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
        super.onLoadingComplete(url, view, loadedImage);
        // The bitmap is saved before the new activity starts.
        PathUtils.saveBitmap(new File(PathUtils.getPhotoDir(), "crop_chooseShowPicUtil.jpg"), loadedImage, 100);
        parent.popup.loadingView.hide();
        Intent open = new Intent(parent.popup.activity, PrepareLiveShowActivity.class);
        parent.popup.activity.startActivity(open);
        parent.popup.dismiss();
    }

    @Override
    public void onLoadingFailed(String url, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        // A failed download still leads to the live-show screen, just without writing a new
        // picture.
        super.onLoadingFailed(url, view, failReason);
        parent.popup.loadingView.hide();
        Intent open = new Intent(parent.popup.activity, PrepareLiveShowActivity.class);
        parent.popup.activity.startActivity(open);
        parent.popup.dismiss();
    }
}
