/*
 * Toolbar click listener installed each time the page title changes; any click dismisses the
 * WebViewDialogFragment.
 */
package com.quavovo.rtmplive.dialog;

import android.view.View;

class WebViewToolbarCloseListener implements View.OnClickListener {

    final WebViewDialogFragment dialog;

    WebViewToolbarCloseListener(WebViewDialogFragment dialog)
    {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
