/*
 * Runnable whose only effect is to hide the loading view of the WorkDetailActivity it was built
 * with.
 */
package com.quavovo.kushow.ui.activity;

class RefreshWorkDetailRunnable implements Runnable
{
    final WorkDetailActivity activity;

    RefreshWorkDetailRunnable(WorkDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.loadingView.hide();
    }
}
