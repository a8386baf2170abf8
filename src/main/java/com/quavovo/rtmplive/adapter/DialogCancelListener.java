/*
 * Closes the adapter's shared confirm dialog from its negative button, without changing any row or
 * sending a request.
 */
package com.quavovo.rtmplive.adapter;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class DialogCancelListener implements Callbacks.OnSelectListener {
    final ManagerAdapter adapter;

    DialogCancelListener(ManagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        adapter.dialog.cancel();
    }
}
