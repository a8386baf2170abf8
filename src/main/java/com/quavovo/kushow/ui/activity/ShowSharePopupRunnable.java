package com.quavovo.kushow.ui.activity;

import android.view.Gravity;

class ShowSharePopupRunnable implements Runnable
{
    final ShareActivity activity;

    ShowSharePopupRunnable(ShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Skip showing while the activity is finishing; the popup sits at bottom center.
        if (!activity.isFinishing())
            activity.popupWindow.showAtLocation(activity.anchorView,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
