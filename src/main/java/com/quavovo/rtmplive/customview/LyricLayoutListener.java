/*
 * One-shot layout listener that passes the lyric view's measured size to its drawer. It turns on
 * scrolling and sets the bounds, width and height once both the drawer exists and the width is
 * non-zero.
 */
package com.quavovo.rtmplive.customview;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class LyricLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LiveLyricView lyricView;
    LyricLayoutListener(LiveLyricView lyricView)
    {
        this.lyricView=lyricView;
    }
    @Override
    public void onGlobalLayout() {
        // With no drawer yet, the listener stays registered and checks again on later layout
        // passes.
        if (lyricView.drawer != null) {
            int w = lyricView.getWidth();
            int h = lyricView.getHeight();
            // only act once the view has been measured
            if (w != 0) {
                // The listener is removed before setup, so later layout changes do not reset the
                // drawer's bounds.
                lyricView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                lyricView.drawer.setScrolling(true);
                lyricView.drawer.initBounds(new Rect(0, 0, w, h));
                lyricView.drawer.setViewWidth(w);
                lyricView.drawer.setViewHeight(h);
            }
        }
    }
}
