/*
 * Finishes scaleOutCenter: after the view has shrunk into its bottom centre, its visibility
 * becomes GONE. The zero-scale fill from the animation no longer matters once the view leaves
 * layout.
 */
package com.quavovo.rtmplive.presenter;

import android.view.View;
import android.view.animation.Animation;

class HideViewListener implements Animation.AnimationListener {
    final LiveRoomAnimator owner;
    final View view;
    
    HideViewListener(LiveRoomAnimator owner, View view) {
        this.owner = owner;
        this.view = view;
    }
    
    @Override
    public void onAnimationStart(Animation arg0) {
    }
	    
    @Override
    public void onAnimationEnd(Animation arg0) {
	view.setVisibility(View.GONE);
    }
	    
    @Override
    public void onAnimationRepeat(Animation arg0) {
    }
}
