/*
 * Passes LyricView's laid-out width to its drawer once layout reports a non-zero width, then
 * unregisters itself so this happens once. The bounds height comes from lyricView.lineHeight, not
 * from the view's height.
 */
package com.quavovo.kushow.views;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class LyricLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final LyricView lyricView;
    
	LyricLayoutListener(LyricView lyricView) {
		this.lyricView = lyricView;
	}
	
    @Override
    public void onGlobalLayout() {
        if (lyricView.drawer!=null) {
            int vw = lyricView.getWidth();
            int vh = (int)lyricView.lineHeight;

            if (vw != 0) {
                lyricView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                return;
            }

            Rect r = new Rect(0, 0, vw, vh);

            lyricView.drawer.initBounds(r);
            lyricView.drawer.setViewWidth(vw);
            lyricView.drawer.setViewHeight(vh);

            // This has no effect until the drawer holds lyrics.
            lyricView.drawer.applyTextSize();
        }
    }
}
