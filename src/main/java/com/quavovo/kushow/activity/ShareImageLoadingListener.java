/*
 * Supplies the share image for the web activity. When loading starts, the app logo is set as the
 * share bitmap and the share listener is told the share info is ready. If the real image then
 * arrives, it replaces the logo and the listener is told again.
 */
package com.quavovo.kushow.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.quavovo.kushow.R;

class ShareImageLoadingListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    final ActivityWebActivity activity;

    ShareImageLoadingListener(ActivityWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        activity.shareBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_logo_144);
        activity.shareInfo.mSharebmp = activity.shareBitmap;
        // If no listener is set, only the bitmap is stored.
        if (activity.shareListener != null) {
            activity.shareListener.onShareReady(activity.shareInfo);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // A null bitmap keeps the logo.
        if (bitmap != null) {
            activity.shareBitmap = bitmap;
            activity.shareInfo.mSharebmp = activity.shareBitmap;
            if (activity.shareListener != null) {
                activity.shareListener.onShareReady(activity.shareInfo);
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
