/*
 * Update listener for expandWidth: each frame sets the container's width to the saved original
 * width plus the animated offset. The container must sit in a RelativeLayout for the params cast
 * to succeed.
 */
package com.quavovo.rtmplive.presenter;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.RelativeLayout;

class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final LiveRoomAnimator owner;
    final View view;
    
    WidthUpdateListener(LiveRoomAnimator owner, View view) {
        this.owner = owner;
        this.view = view;
    }
    
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int currentValue = (Integer)valueAnimator.getAnimatedValue();
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)view.getLayoutParams();
        // Example: a viewWidth of 100 and a final value of 55 give a width of 155 px.
        param.width = currentValue + owner.viewWidth;
        view.setLayoutParams(param);
    }
}
