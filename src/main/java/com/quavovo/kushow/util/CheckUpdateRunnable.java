package com.quavovo.kushow.util;

class CheckUpdateRunnable
        implements Runnable
{
    final UpdateManager owner;
    final boolean enabled;

    CheckUpdateRunnable(UpdateManager manager, boolean showDialogs)
    {
        owner = manager;
        enabled = showDialogs;
    }

    public void run()
    {
        owner.fetchUpdateInfo(enabled);
    }
}
