/*
 * Handles a tap on a row's cancel-manager button. It loads the cancel-manager question into the
 * adapter's shared dialog, installs a confirm listener tied to this row's users index, and shows
 * the dialog.
 */
package com.quavovo.rtmplive.adapter;

import android.view.View;

import com.quavovo.kushow.R;

class CancelManagerClickListener implements View.OnClickListener {
    final ManagerAdapter adapter;
    final int position;

    CancelManagerClickListener(ManagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View v) {
        adapter.dialog.setContent(adapter.context.getString(R.string.sure_cancle_manager));
        adapter.dialog.setPositiveButton(adapter.context.getString(R.string.sure), new ConfirmCancelManagerListener(this));
        adapter.dialog.show();
    }
}
