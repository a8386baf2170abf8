/*
 * Wraps an item click: it dismisses the popup first, then forwards the same view to the given
 * listener if one was supplied; with a null listener it only closes the popup.
 */
package com.quavovo.kushow.views;

import android.view.View;

class PopupItemClickListener implements View.OnClickListener {
    final HotSelectorPopup popup;
    final View.OnClickListener listener;

    PopupItemClickListener(HotSelectorPopup popup, View.OnClickListener listener) {
        this.popup = popup;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
