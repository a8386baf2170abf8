/*
 * When its animation ends, it posts the slot's runnable from slotAnims to the ShowGift view's
 * queue. The runnable therefore runs on the UI thread after the callback returns, not inside it.
 */
package com.quavovo.rtmplive.customview;

import android.view.animation.Animation;

class GiftSlotAnimEndListener implements Animation.AnimationListener {
    final ShowGift gift;
    final int index;
    GiftSlotAnimEndListener(ShowGift gift,int index)
    {
        this.gift=gift;
        this.index=index;
    }
    @Override
    public void onAnimationStart(Animation $) {

    }

    @Override
    public void onAnimationEnd(Animation $) {
        gift.post(gift.slotAnims[index]);
    }

    @Override
    public void onAnimationRepeat(Animation $) {

    }
}
