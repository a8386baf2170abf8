/*
 * Dialog handler that first cancels the reporting dialog and then opens the wallet screen from the
 * WorkDetailActivity through ActivityUtil.openWallet.
 */
package com.quavovo.kushow.ui.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.views.CustomDialog;

class WorkDetailConfirmListener implements Callbacks.OnSelectListener
{
    final WorkDetailActivity activity;

    WorkDetailConfirmListener(WorkDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog customDialog, int index)
    {
        customDialog.cancel();
        ActivityUtil.openWallet(activity);
    }
}
