/*
 * Follows scaleInCenter: once the view has grown in, it hands the view to slideUp, starting the
 * endless 10 dp up-and-down bob loop.
 */
package com.quavovo.rtmplive.presenter;

import android.view.View;
import android.view.animation.Animation;

class SlideInAfterScaleListener implements Animation.AnimationListener {
    final LiveRoomAnimator owner;
    final View view;
    
    SlideInAfterScaleListener(LiveRoomAnimator owner, View view) {
        this.owner = owner;
        this.view = view;
    }
    
    @Override
    public void onAnimationStart(Animation arg0) {
    }
	    
    @Override
    public void onAnimationEnd(Animation arg0) {
        owner.slideUp(view);
    }
	    
    @Override
    public void onAnimationRepeat(Animation arg0) {
    }
}
