/*
 * Completes hiding a UserInfoCardPopup. When its animation ends, the level text is hidden and
 * superDismiss is called, so the popup is only dismissed after the animation has finished.
 */
package com.quavovo.rtmplive.dialog;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
    HideAnimationListener(UserInfoCardPopup p) {host = p;}


    @Override
    public void onAnimationStart(Animation animation) {
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        host.showerLevelText.setVisibility(View.GONE);
        host.superDismiss();
    }


    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    final UserInfoCardPopup host;
}
