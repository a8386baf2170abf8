/*
 * Closes one bob cycle: when the descent ends, slideUp is called again with the parent listener's
 * owner and view, so the rise and fall repeat without end.
 */
package com.quavovo.rtmplive.presenter;

import android.view.animation.Animation;

class SlideUpEndListener implements Animation.AnimationListener {
    final SlideUpAnimationListener parent;
    
    SlideUpEndListener(SlideUpAnimationListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void onAnimationEnd(Animation arg0) {
        parent.owner.slideUp(parent.view);
    }
    
    @Override
    public void onAnimationRepeat(Animation arg0) {
    }
    
    @Override
    public void onAnimationStart(Animation arg0) {
    }
}
