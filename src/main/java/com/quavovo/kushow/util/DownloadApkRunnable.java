/*
 * Starts the update package download on a worker thread by calling UpdateManager.downloadApk.
 */
package com.quavovo.kushow.util;

class DownloadApkRunnable
        implements Runnable
{
    final UpdateManager owner;

    DownloadApkRunnable(UpdateManager manager)
    {
        owner = manager;
    }

    public void run()
    {
        owner.downloadApk();
    }
}
