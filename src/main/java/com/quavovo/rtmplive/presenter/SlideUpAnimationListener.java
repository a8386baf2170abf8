/*
 * Second half of the bob loop. When slideUp's rise ends, this starts the matching 500 ms descent
 * from -10 dp back to the resting position. It chains SlideUpEndListener so that the rise starts
 * again.
 */
package com.quavovo.rtmplive.presenter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.quavovo.kushow.util.DisplayUtil;

class SlideUpAnimationListener implements Animation.AnimationListener {
    final LiveRoomAnimator owner;
    final View view;
    
    SlideUpAnimationListener(LiveRoomAnimator owner, View view) {
        this.owner = owner;
        this.view = view;
    }
    
    @Override
    public void onAnimationStart(Animation arg0) {
    }
    
    @Override
    public void onAnimationEnd(Animation arg0) {
        // The start offset must equal slideUp's end offset, so the view continues from where the
        // rise left it without a jump.
        TranslateAnimation t = new TranslateAnimation(0f,0f,-DisplayUtil.dpToPx(owner.activity, 10.0f),0f);
        t.setDuration(500);
        t.setFillAfter(true);
        t.setAnimationListener(new SlideUpEndListener(this));
        view.startAnimation(t);
    }
    
    @Override
    public void onAnimationRepeat(Animation arg0) {
    }
}
