package com.quavovo.rtmplive.customview;

import android.view.animation.Animation;

/**
 * After the entry animation, sets the counter to 1 and passes index + 1 to scheduleSlot.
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
        gift.scheduleSlot(index + 1, true);
    }

    @Override
    public void onAnimationRepeat(Animation $) {

    }
}
