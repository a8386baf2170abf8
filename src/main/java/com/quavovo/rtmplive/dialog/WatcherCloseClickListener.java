/*
 * Closes the watcher list when its root layout is clicked by starting the slide-out animation; the
 * dismissal follows when the animation ends.
 */
package com.quavovo.rtmplive.dialog;

import android.view.View;

class WatcherCloseClickListener implements View.OnClickListener {
    final WatcherListDialog dialog;

    WatcherCloseClickListener(WatcherListDialog watcherListDialog) {
        dialog = watcherListDialog;
    }

    @Override
    public void onClick(View v) {
        WatcherCloseClickListener.this.dialog.slideOut(WatcherCloseClickListener.this.dialog.rootLayout);
    }

}
