/*
 * When the popup's slide-in animation ends, this listener starts a short follow-up move on the
 * popup's top view. That second move settles the panel at its resting place.
 */
package com.quavovo.kushow.views.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class BounceAnimationListener implements Animation.AnimationListener {
    final VideoTypePopup popup;

    BounceAnimationListener(VideoTypePopup popup) {
        this.popup = popup;
    }

    public void onAnimationStart(Animation arg0) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // The view moves from 3% of the parent's height above its place back to zero in 80 ms. The
        // slide-in ends at that same -0.03 offset, so the hand-off has no jump. Fill-after keeps
        // the view at rest afterwards.
        TranslateAnimation slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,

                Animation.RELATIVE_TO_PARENT, -0.03f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideUpAnimation.setDuration(80L);
        slideUpAnimation.setFillAfter(true);
        slideUpAnimation.setInterpolator(new LinearInterpolator());
        popup.topView.startAnimation(slideUpAnimation);
    }
}
