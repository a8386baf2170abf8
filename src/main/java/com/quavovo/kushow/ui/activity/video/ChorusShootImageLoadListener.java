/*
 * Image-loader listener for the chorus shoot screen. It stores a loaded bitmap as the activity's
 * background and hands it to the recorder once. Start, failure and cancel callbacks do nothing.
 */
package com.quavovo.kushow.ui.activity.video;

import android.graphics.Bitmap;
import android.view.View;

class ChorusShootImageLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    final ChorusShootActivity activity;

    ChorusShootImageLoadListener(ChorusShootActivity activity){
        this.activity  = activity;
    }
    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            activity.background = loadedImage;
            // backgroundSet keeps the frame from being fed twice. If no recorder exists yet, the
            // bitmap is still kept in background while backgroundSet stays false.
            if (!activity.backgroundSet && activity.recorder != null) {
                activity.recorder.feedFrame(loadedImage);
                activity.backgroundSet = true;
            }
        }

    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }
}
