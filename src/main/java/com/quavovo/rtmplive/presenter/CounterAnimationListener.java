/*
 * Listener for LiveRoomAnimator's entry animation. When that animation ends it takes the first
 * count step, which starts the repeating counter loop.
 */
package com.quavovo.rtmplive.presenter;

import android.view.animation.Animation;

class CounterAnimationListener implements Animation.AnimationListener {
    final LiveRoomAnimator owner;
    
    CounterAnimationListener(LiveRoomAnimator owner) {
        this.owner = owner;
    }
    
    @Override
    public void onAnimationStart(Animation arg0) {
    	
    }
	    
    @Override
    public void onAnimationEnd(Animation arg0) {
	owner.advanceCount();
    }
	    
    @Override
    public void onAnimationRepeat(Animation arg0) {
    }
}
