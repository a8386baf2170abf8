/*
 * On dismiss, cancels TopToast's pending hide so that it cannot close a later toast early.
 */
package com.quavovo.kushow.views;

import android.widget.PopupWindow;

final class ToastDismissListener implements PopupWindow.OnDismissListener {
    @Override
    public void onDismiss() {
        TopToast.mainHandler.removeCallbacks(TopToast.hideRunnable);
    }
}
