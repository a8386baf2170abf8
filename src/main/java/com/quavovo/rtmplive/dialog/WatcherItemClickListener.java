package com.quavovo.rtmplive.dialog;

import android.view.Gravity;
import android.view.View;

/**
 * Opens the user card for a fixed list index. The index is captured when the view holder is
 * created.
 */
class WatcherItemClickListener implements View.OnClickListener {
    final WatcherListDialog.WatcherAdapter adapter;
    final int position;

    WatcherItemClickListener(WatcherListDialog.WatcherAdapter watcherAdapter, int position) {
        adapter = watcherAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // ownerInfo and userRole are the values passed to the most recent showWatchers call.
        adapter.dialog.userCardHelper.showCard(v, Gravity.CENTER, 0, 0, adapter.dialog.users.get(position), adapter.dialog.ownerInfo, adapter.dialog.userRole);
    }
}
