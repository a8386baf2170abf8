package com.quavovo.kushow.views;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Hands a loaded identity icon back to its RoundImageView, with the URL it was loaded from.
 */
class AnchorIconListener extends SimpleImageLoadingListener {
    final RoundImageView view;

    AnchorIconListener(RoundImageView view) {
        this.view = view;
    }

    @Override
    public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
        view.onAnchorIconLoaded(imageUri, loadedImage);
    }
}
