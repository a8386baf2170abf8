/*
 * Back-key handler for WaitingDialog: unless the dialog is marked cancelled, it dismisses the
 * dialog and then calls the listener's onDone, if there is one.
 */
package com.quavovo.rtmplive.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

class WaitingDialogKeyListener implements DialogInterface.OnKeyListener {
    WaitingDialogKeyListener(WaitingDialog d) {dialog = d;}


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // this.dialog is the WaitingDialog field; the DialogInterface parameter of the same
            // name shadows it.
            if(!this.dialog.cancelled) {
                this.dialog.dismiss();
                if(this.dialog.listener != null) {
                    this.dialog.listener.onDone();
                }
            }
        }
        // Returning false leaves the event to the dialog's default handling, which does not cancel
        // it because the dialog was made non-cancelable.
        return false;
    }


    final WaitingDialog dialog;
}
