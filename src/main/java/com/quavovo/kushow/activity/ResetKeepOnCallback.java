package com.quavovo.kushow.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class CancelDialogCallback implements Callbacks.OnSelectListener {
    final FindPasswordActivity2 activity;

    CancelDialogCallback(FindPasswordActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int selectedButton) {
        dialog.cancel();
    }
}
