/*
 * View that hands its drawing to a LyricDrawer and sizes the drawer's area to a chosen number of
 * lyric lines. The drawer is created in both constructors along with a global-layout listener, and
 * setShowLines, onDraw and release all forward to it.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class LyricView extends View{

    private int showLines = 6;

    /**
     * Height for showLines lines: per-line text size plus gap, times the line count; the default
     * gives six such rows.
     */
    float  lineHeight = (LyricDrawer.TEXT_SIZE_MEDIUM + LyricDrawer.LINE_GAP) * showLines;

    LyricDrawer drawer = null;

    public LyricView(Context context) {
        super(context);
        initDrawer(context);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawer(context);
    }

    public void setShowLines(int showLines) {
        this.showLines = showLines;
        lineHeight = (LyricDrawer.TEXT_SIZE_MEDIUM + LyricDrawer.LINE_GAP) * this.showLines;
        // Uses the current width, which is zero before the first layout, so calls made earlier
        // pass a zero-width box.
        drawer.initBounds(new Rect(0, 0, getWidth(), (int)lineHeight));
        drawer.setViewHeight((int)lineHeight);
    }

    public void initDrawer(Context context) {
        drawer = new LyricDrawer(context);
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new LyricLayoutListener(this));
    }

    public void release() {
        if (drawer != null) {
            drawer.release();
        }
    }


    public LyricDrawer getDrawer() {
        return drawer;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawer != null) {
            drawer.onDraw(canvas);
        }
    }
}
