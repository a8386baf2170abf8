/*
 * Wraps a caller's UserListener for the user card: entering a user first slides the watcher list
 * out and then forwards the user, while toggle events are dropped.
 */
package com.quavovo.rtmplive.dialog;

import JNI.pack.KRoomUserInfo;

import com.quavovo.rtmplive.callback.UserListener;

class WatcherSelectCallback implements UserListener {
    final WatcherListDialog dialog;
    final UserListener callback;

    WatcherSelectCallback(WatcherListDialog watcherListDialog, UserListener listener) {
        dialog = watcherListDialog;
        callback = listener;
    }

    @Override
    public void onToggle(boolean followed) {

    }

    @Override
    public void onUserEnter(KRoomUserInfo info) {
        dialog.slideOut(dialog.rootLayout);
        callback.onUserEnter(info);
    }
}
