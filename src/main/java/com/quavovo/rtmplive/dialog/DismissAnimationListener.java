/*
 * Closes the share popup for real once its exit animation ends, by calling superDismiss from
 * onAnimationEnd; the start and repeat callbacks do nothing.
 */
package com.quavovo.rtmplive.dialog;

import android.view.animation.Animation;

class DismissAnimationListener implements Animation.AnimationListener {
    final SharePopup sharePopup;

    DismissAnimationListener(SharePopup sharepopup) {
        sharePopup = sharepopup;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        sharePopup.superDismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
