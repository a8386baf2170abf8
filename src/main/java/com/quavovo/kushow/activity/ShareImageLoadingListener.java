package com.quavovo.kushow.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.quavovo.kushow.R;

class ShareImageLoadingListener implements com.c.a.b.f.a_2 {
    final ActivityWebActivity activity;

    ShareImageLoadingListener(ActivityWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String imageUri, View view) {
        activity.shareBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_logo_144);
        activity.shareInfo.mSharebmp = activity.shareBitmap;
        if (activity.shareListener != null) {
            activity.shareListener.onShareReady(activity.shareInfo);
        }
    }

    @Override
    public void a(String imageUri, View view, com.c.a.b.a.b_2 failReason) {
    }

    @Override
    public void a(String imageUri, View view, Bitmap bitmap) {
        if (bitmap != null) {
            activity.shareBitmap = bitmap;
            activity.shareInfo.mSharebmp = activity.shareBitmap;
            if (activity.shareListener != null) {
                activity.shareListener.onShareReady(activity.shareInfo);
            }
        }
    }

    @Override
    public void b(String imageUri, View view) {
    }
}
