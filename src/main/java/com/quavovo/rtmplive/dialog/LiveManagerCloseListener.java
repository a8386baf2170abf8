/*
 * Click listener handed to TitleBarHelper for the LiveManagerDialog toolbar; any click dismisses
 * the dialog.
 */
package com.quavovo.rtmplive.dialog;

import android.view.View;

class LiveManagerCloseListener implements View.OnClickListener
{

    final LiveManagerDialog dialog;

    LiveManagerCloseListener(LiveManagerDialog dialog)
    {
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
