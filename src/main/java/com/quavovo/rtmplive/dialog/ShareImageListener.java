package com.quavovo.rtmplive.dialog;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Replaces the popup's share image with the loaded avatar. On failure, the fallback image set in
 * showForUser stays in place. onLoadingStarted and onLoadingCancelled are left empty.
 */
class ShareImageListener implements ImageLoadingListener {
    final SharePopup sharePopup;

    ShareImageListener(SharePopup sharepopup) {
        sharePopup = sharepopup;
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        sharePopup.shareImage = bitmap;
    }

    @Override
    public void onLoadingStarted(String s, View view) {
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
    }

}
