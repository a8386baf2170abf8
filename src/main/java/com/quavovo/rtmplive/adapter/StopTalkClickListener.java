/*
 * Handles a tap on a row's stop-talk button. It loads the stop-talk question into the shared
 * dialog, installs a confirm listener holding this row's users index, and shows the dialog.
 */
package com.quavovo.rtmplive.adapter;

import android.view.View;

import com.quavovo.kushow.R;

class StopTalkClickListener implements View.OnClickListener {
    final ManagerAdapter adapter;
    final int position;

    StopTalkClickListener(ManagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View v) {
        adapter.dialog.setContent(adapter.context.getString(R.string.sure_cancle_stoptalk));
        adapter.dialog.setPositiveButton(adapter.context.getString(R.string.sure), new ConfirmStopTalkListener(this));
        adapter.dialog.show();
    }
}
