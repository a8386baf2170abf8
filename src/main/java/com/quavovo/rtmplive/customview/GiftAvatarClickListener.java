package com.quavovo.rtmplive.customview;

import android.view.Gravity;
import android.view.View;

/**
 * Opens the gift sender's user card, passing the gift view's own userInfo and userRole with it.
 */
class GiftAvatarClickListener implements View.OnClickListener {

    final GiftMessageHandler handler;
    final ShowGift.GiftQueueItem item;

    GiftAvatarClickListener(GiftMessageHandler handler, ShowGift.GiftQueueItem item)
    {
        this.handler=handler;
        this.item=item;
    }

    @Override
    public void onClick(View v) {
        handler.gift.cardManager.showCard(v, Gravity.CENTER, 0, 0, item.userInfo, handler.gift.userInfo, handler.gift.userRole);
    }
}
