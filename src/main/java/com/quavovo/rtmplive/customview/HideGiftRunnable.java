/*
 * Hides the title view of the given GiftAniView when run.
 */
package com.quavovo.rtmplive.customview;

import android.view.View;

class HideGiftRunnable
        implements Runnable
{
    final GiftAniView view;

    HideGiftRunnable(GiftAniView view)
    {
        this.view = view;
    }

    public void run()
    {
        view.titleView.setVisibility(View.GONE);
    }
}
