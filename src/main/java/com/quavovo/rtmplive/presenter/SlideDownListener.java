package com.quavovo.rtmplive.presenter;

import android.view.View;
import android.view.animation.Animation;

class SlideDownListener implements Animation.AnimationListener {
    final LiveRoomAnimator owner;
    final View view;
    
    SlideDownListener(LiveRoomAnimator owner, View view) {
        this.owner = owner;
        this.view = view;
    }
    
    @Override
    public void onAnimationStart(Animation arg0) {
    }
    
    @Override
    public void onAnimationEnd(Animation arg0) {
        // Starts the bob loop on bouncingView once scaleInBoth's grow ends; plainView gets none.
        owner.slideUp(view);
    }
    
    @Override
    public void onAnimationRepeat(Animation arg0) {
    }
}
