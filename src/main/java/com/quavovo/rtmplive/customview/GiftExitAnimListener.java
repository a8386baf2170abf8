/*
 * Animation listener that, when its animation ends, calls ShowGift.pop with the view and slot
 * index it was built with. Start and repeat events are ignored, so the pop happens exactly once
 * per finished run.
 */
package com.quavovo.rtmplive.customview;

import android.view.View;
import android.view.animation.Animation;

class GiftExitAnimListener implements Animation.AnimationListener {
    final ShowGift gift;
    final View view;
    final int index;

    GiftExitAnimListener(ShowGift gift, View view, int index) {
        this.gift = gift;
        this.view = view;
        this.index = index;
    }

    @Override
    public void onAnimationStart(Animation $) {

    }

    @Override
    public void onAnimationEnd(Animation $) {
        gift.pop(view, index);
    }

    @Override
    public void onAnimationRepeat(Animation $) {

    }
}
