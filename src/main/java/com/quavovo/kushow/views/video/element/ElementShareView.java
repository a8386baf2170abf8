/*
 * This LinearLayout fills itself with the work-detail share tab layout in both constructors, so
 * code and XML instances show the same content.
 */
package com.quavovo.kushow.views.video.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quavovo.kushow.R;

public class ElementShareView extends LinearLayout {
    public ElementShareView(Context context) {
        super(context);
        inflateView(context);
    }

    public ElementShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public void inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated views are attached directly as children of this LinearLayout.
        inflater.inflate(R.layout.item_work_detail_head_share_tab, this);
    }
}
