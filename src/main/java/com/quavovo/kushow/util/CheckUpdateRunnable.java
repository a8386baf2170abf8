/*
 * Runs the version check on a worker thread, passing the caller's dialog flag through to
 * UpdateManager.fetchUpdateInfo.
 */
package com.quavovo.kushow.util;

class CheckUpdateRunnable
        implements Runnable
{
    final UpdateManager owner;
    final boolean showDialogs;

    CheckUpdateRunnable(UpdateManager manager, boolean showDialogs)
    {
        owner = manager;
        this.showDialogs = showDialogs;
    }

    public void run()
    {
        owner.fetchUpdateInfo(showDialogs);
    }
}
