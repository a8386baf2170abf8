/*
 * Ends a WatcherInTextView fade-out by clearing entering and hiding the view, unless new text
 * arrived during the fade.
 */
package com.quavovo.rtmplive.customview;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener
        implements Animation.AnimationListener
{
    final WatcherInTextView view;

    HideAnimationListener(WatcherInTextView view)
    {
        this.view = view;
    }

    public void onAnimationEnd(Animation animation)
    {
        // setText sets pending again, so a notice shown mid-fade stays visible.
        if (!view.pending)
        {
            view.entering = false;
            view.setVisibility(View.GONE);
        }
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
}
