/*
 * Resets a dropdown arrow when its popup closes: onDismiss sets arrowView back to
 * R.drawable.selector_arrow_hot_down, whatever image it showed while open.
 */
package com.quavovo.kushow.views;

import android.widget.ImageView;
import android.widget.PopupWindow;

import com.quavovo.kushow.R;

class ArrowResetListener implements PopupWindow.OnDismissListener {
    final SegmentedTitleLayout layout;
    final ImageView arrowView;

    ArrowResetListener(SegmentedTitleLayout layout, ImageView arrowView) {
        this.layout = layout;
        this.arrowView = arrowView;
    }

    @Override
    public void onDismiss() {
        arrowView.setImageResource(R.drawable.selector_arrow_hot_down);
    }
}
