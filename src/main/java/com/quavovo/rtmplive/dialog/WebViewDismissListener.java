/*
 * Close callback handed to the WebViewFragment child; when the child reports done, the
 * WebViewDialogFragment is dismissed.
 */
package com.quavovo.rtmplive.dialog;

import com.quavovo.rtmplive.callback.OnDoneListener;

class WebViewDismissListener implements OnDoneListener {

    final WebViewDialogFragment dialog;

    WebViewDismissListener(WebViewDialogFragment dialog)
    {
        this.dialog = dialog;
    }


    @Override
    public void onDone()
    {
        dialog.dismiss();
    }
}
