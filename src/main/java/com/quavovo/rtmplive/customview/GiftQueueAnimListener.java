/*
 * When a slot's count animation ends, it posts that slot's runnable from slotAnims again, with a
 * longer or shorter delay.
 */
package com.quavovo.rtmplive.customview;

import android.view.animation.Animation;

class GiftQueueAnimListener implements Animation.AnimationListener {

    final ShowGift gift;
    final int index;

    GiftQueueAnimListener(ShowGift gift,int index)
    {
        this.gift=gift;
        this.index=index;
    }
    @Override
    public void onAnimationStart(Animation $) {

    }

    @Override
    public void onAnimationEnd(Animation $) {
        // pause longer after the last count, otherwise keep counting quickly
        if (gift.slotOffsets[index] == gift.slotCounts[index] + 1) {
            // Right after the last number is shown, the offset equals count + 1; for example,
            // count 5 gives offset 6. This is the state that gets the one-second pause.
            gift.postDelayed(gift.slotAnims[index], 1000);
        } else {
            gift.postDelayed(gift.slotAnims[index], 150);
        }
    }

    @Override
    public void onAnimationRepeat(Animation $) {

    }

}
