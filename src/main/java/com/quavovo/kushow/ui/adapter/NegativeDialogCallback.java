/*
 * Dismisses the adapter's cancel-follow dialog when its negative button is chosen, leaving follow
 * state unchanged.
 */
package com.quavovo.kushow.ui.adapter;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class NegativeDialogCallback implements Callbacks.OnSelectListener
{
    final FriendsWorksAdapter adapter;

    NegativeDialogCallback(FriendsWorksAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onSelect(CustomDialog dialog, int i)
    {
        dialog.cancel();
    }
}
