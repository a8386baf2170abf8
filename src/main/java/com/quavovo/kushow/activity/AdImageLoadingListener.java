package com.quavovo.kushow.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads the ad picture: once it shows, the skip countdown starts and the ad counts as shown; a
 * picture that cannot load closes the ad.
 */
class AdImageLoadingListener implements ImageLoadingListener {
    final AdsActivity activity;

    AdImageLoadingListener(AdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        activity.finish();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (activity.isFinishing()) {
            return;
        }
        new Handler().post(new AdsStartRunnable(this));
        activity.reportCount(1);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        activity.finish();
    }
}
