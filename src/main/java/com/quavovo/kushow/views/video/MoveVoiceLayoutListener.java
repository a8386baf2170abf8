package com.quavovo.kushow.views.video;

import android.graphics.BitmapFactory;
import android.view.ViewTreeObserver;

import com.quavovo.kushow.R;

/**
 * Runs once, after the view first has a width. The scale fills the whole view, the bar keeps the
 * indicator image's aspect at the view's height, and the bar starts centred (progress 1000).
 */
class MoveVoiceLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MoveVoiceProgressView view;

    MoveVoiceLayoutListener(MoveVoiceProgressView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0) {
            return;
        }
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(view.getResources(), R.drawable.jindu, bounds);
        view.barWidth = bounds.outHeight > 0 ? bounds.outWidth * height / (float) bounds.outHeight : height / 8f;
        // setProgress moves the bar by p / 50 steps for p in -1000..1000, so 20 steps reach each
        // edge.
        view.scale = (width - view.barWidth) / 40f;
        view.trackRect.set(0, 0, width, height);
        view.progressRect.set(0, 0, 0, height);
        view.highlightRect.set(0, 0, 0, height);
        view.viewWidth = width;
        view.setProgress(1000);
    }
}
