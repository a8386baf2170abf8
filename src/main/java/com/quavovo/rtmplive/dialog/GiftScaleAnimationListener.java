package com.quavovo.rtmplive.dialog;

import android.view.animation.Animation;

/**
 * Chains stages using startScale, the start scale passed to animateScale. A start of
 * 0.8 matches neither check, so the chain stops there.
 */
class GiftScaleAnimationListener implements Animation.AnimationListener {

    final GiftOpenDialog dialog;
    final float startScale;

    GiftScaleAnimationListener(GiftOpenDialog dialog, float startScale)
    {
        this.dialog = dialog;
        this.startScale = startScale;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Floats are compared within 0.01 rather than with ==.
        if (Math.abs(startScale - 0.2f) < 0.01)
        {
            dialog.animateScale(1.3f, 0.8f, 200);
        }
        if (Math.abs(startScale - 1.3f) < 0.01)
        {
            dialog.animateScale(0.8f, 1.0f, 150);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
