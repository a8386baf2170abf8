/*
 * Restores the send and count views when repeat sending is cancelled, undoing what resetAfterSend
 * hides in combo mode.
 */
package com.quavovo.rtmplive.dialog;

import android.view.View;

import com.quavovo.rtmplive.callback.OnDoneListener;

class GiftInputListener implements OnDoneListener
{

    final GiftInputDialog dialog;

    GiftInputListener(GiftInputDialog dialog)
    {
        this.dialog = dialog;
    }


    @Override
    public void onDone()
    {
        dialog.giftCountView.setVisibility(View.VISIBLE);
        dialog.sendGiftView.setVisibility(View.VISIBLE);
    }
}
