/*
 * This view behaves as a plain RelativeLayout. The initView hook called by both constructors and
 * the onFinishInflate override add nothing of their own, so only the children declared in XML
 * appear.
 */
package com.quavovo.kushow.views.video.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ElementGoodView extends RelativeLayout {
    public ElementGoodView(Context context) {
        super(context);
        initView(context);
    }

    public ElementGoodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * When the view is built from XML, this runs before any XML children are added.
     */
    public void initView(Context context) {
    }
}
