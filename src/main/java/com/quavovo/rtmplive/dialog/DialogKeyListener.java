/*
 * Dismisses the AccompaniedDialog target whenever the dialog it is attached to gets a back key
 * event.
 */
package com.quavovo.rtmplive.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
    final AccompaniedDialog target;

    DialogKeyListener(AccompaniedDialog accompaniedDialog) {
        target = accompaniedDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog,
                         int keyCode,
                         KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            target.dismiss();
        }

        // Returning false leaves the key event unconsumed, so default handling still runs.
        return false;
    }
}
