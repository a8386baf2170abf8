/*
 * Dialog handler that cancels whichever CustomDialog reported the selection, for any option index,
 * leaving the WorkDetailActivity untouched.
 */
package com.quavovo.kushow.ui.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class WorkDetailNoopDialogListener implements Callbacks.OnSelectListener
{
    final WorkDetailActivity activity;

    WorkDetailNoopDialogListener(WorkDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog customDialog, int index)
    {
        customDialog.cancel();
    }
}
