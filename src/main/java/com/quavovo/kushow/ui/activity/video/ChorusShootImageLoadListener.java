package com.quavovo.kushow.ui.activity.video;

import android.graphics.Bitmap;
import android.view.View;

class ChorusShootImageLoadListener implements com.c.a.b.f.a_2 {

    final ChorusShootActivity activity;

    ChorusShootImageLoadListener(ChorusShootActivity activity){
        this.activity  = activity;
    }
    /**
     * Only the overload taking a Bitmap does anything; the other callbacks are empty.
     */
    @Override
    public void a(String s, View view) {

    }

    @Override
    public void a(String s, View view, com.c.a.b.a.b_2 failReason) {

    }

    @Override
    public void a(String s, View view, Bitmap loadedImage) {
        // Every non-null image is kept as the background. It is handed to the recorder only once,
        // while a recorder exists.
        if (loadedImage != null) {
            activity.background = loadedImage;
            if (!activity.backgroundSet && activity.recorder != null) {
                activity.recorder.setBackground(loadedImage);
                activity.backgroundSet = true;
            }
        }

    }

    @Override
    public void b(String s, View view) {

    }
}
