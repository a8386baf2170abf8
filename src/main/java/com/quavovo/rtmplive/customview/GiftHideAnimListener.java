/*
 * Animation listener that, when its animation ends, calls ShowGift.settle with the view and slot
 * index it was built with. Start and repeat events are ignored, so the settle follows the
 * animation rather than racing it.
 */
package com.quavovo.rtmplive.customview;

import android.view.View;
import android.view.animation.Animation;

class GiftHideAnimListener implements Animation.AnimationListener {
    final ShowGift gift;
    final View view;
    final int index;
    GiftHideAnimListener(ShowGift gift, View view, int index)
    {
        this.gift=gift;
        this.view=view;
        this.index=index;
    }
    @Override
    public void onAnimationStart(Animation $) {

    }

    @Override
    public void onAnimationEnd(Animation $) {
        gift.settle(view, index);
    }

    @Override
    public void onAnimationRepeat(Animation $) {

    }
}
