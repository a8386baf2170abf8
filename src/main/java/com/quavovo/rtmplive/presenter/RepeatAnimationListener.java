/*
 * Finishes each counter tick. When the counter text's scale animation ends, the animator itself is
 * posted to run 500 ms later, and that run decides whether to tick again.
 */
package com.quavovo.rtmplive.presenter;

import android.view.animation.Animation;

class RepeatAnimationListener implements Animation.AnimationListener {
	    final LiveRoomAnimator owner;
	    RepeatAnimationListener(LiveRoomAnimator owner) {
	        this.owner = owner;
	    }

	    @Override
	    public void onAnimationStart(Animation arg0) {}

	    @Override
	    public void onAnimationEnd(Animation arg0) {
		owner.handler.postDelayed(owner, 500);
	    }

	    @Override
	    public void onAnimationRepeat(Animation arg0) {
	    }
}
