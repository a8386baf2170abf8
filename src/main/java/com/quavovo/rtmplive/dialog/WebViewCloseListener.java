/*
 * Toolbar click listener set when WebViewDialogFragment first builds its title bar; any click
 * dismisses the fragment.
 */
package com.quavovo.rtmplive.dialog;

import android.view.View;

class WebViewCloseListener implements View.OnClickListener {

    final WebViewDialogFragment dialog;

    WebViewCloseListener(WebViewDialogFragment dialog)
    {
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
