/*
 * Turns the back key into the watcher list's animated close, because that dialog is not
 * cancelable.
 */
package com.quavovo.rtmplive.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

class WatcherKeyListener implements DialogInterface.OnKeyListener {
    final WatcherListDialog dialog;

    WatcherKeyListener(WatcherListDialog watcherListDialog) {
        dialog = watcherListDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Acting only on key-up starts one slide-out per press rather than one for down and
            // one for up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                WatcherKeyListener.this.dialog.slideOut(WatcherKeyListener.this.dialog.rootLayout);
            }
        }
        return false;
    }
}
