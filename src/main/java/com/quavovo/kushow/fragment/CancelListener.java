/*
 * Dialog button callback that only cancels the dialog it receives, leaving the song list, database
 * and files untouched.
 */
package com.quavovo.kushow.fragment;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class CancelListener implements Callbacks.OnSelectListener {
    final OrderSongFragment fragment;

    CancelListener(OrderSongFragment orderSongFragment) {
        this.fragment = orderSongFragment;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        dialog.cancel();
    }
}
