/*
 * Finishes scaleOutRight: once the shrink ends, the view is set to GONE so it stops taking layout
 * space. fillAfter alone would only keep it drawn at zero scale.
 */
package com.quavovo.rtmplive.presenter;

import android.view.View;
import android.view.animation.Animation;

class HideAfterScaleListener implements Animation.AnimationListener {
    final LiveRoomAnimator owner;
    final View view;
    
    HideAfterScaleListener(LiveRoomAnimator owner, View view) {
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
