package com.quavovo.kushow.ui.activity;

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
        // Skip showing while the activity is finishing; gravity 81 places the popup at bottom
        // center.
        if (!activity.isFinishing())
            activity.popupWindow.showAtLocation(activity.anchorView, 81, 0, 0);
    }
}
