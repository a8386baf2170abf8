package com.quavovo.rtmplive.customview;

import android.view.animation.Animation;

/**
 * After the exit slide, sets the counter back to 1 and frees slot index + 1 for the next gift.
 */
class GiftFirstAnimListener implements Animation.AnimationListener {

    final ShowGift gift;
    final int index;
    GiftFirstAnimListener(ShowGift gift,int index)
    {
        this.gift=gift;
        this.index=index;
    }
    @Override
    public void onAnimationStart(Animation $) {

    }

    @Override
    public void onAnimationEnd(Animation $) {
        gift.numViews[index].setNumText("1");
        gift.setSlotFree(index + 1, true);
    }

    @Override
    public void onAnimationRepeat(Animation $) {

    }
}
