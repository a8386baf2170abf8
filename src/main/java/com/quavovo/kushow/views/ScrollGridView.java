/*
 * Grid view that can switch between normal scrolling measurement and a full-height measurement for
 * use inside a scrolling parent.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 *
 * description：解决和ScrollView一起使用的冲突
 */

public class ScrollGridView extends GridView {

    private boolean haveScrollbar = true;

    public ScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes effect on the next measure pass; the setter does not request a layout itself.
     */
    public void setHaveScrollbar(boolean haveScrollbar) {
        this.haveScrollbar = haveScrollbar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With scrolling off, the height spec becomes AT_MOST with the largest size a MeasureSpec
        // can hold, so every row is measured; otherwise the parent's spec is used as given.
        if (!haveScrollbar) {
            int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
