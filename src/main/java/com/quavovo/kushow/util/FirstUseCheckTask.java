/*
 * Sends the first-activation stat unless a nonzero version is stored and the report was already
 * acknowledged.
 */
package com.quavovo.kushow.util;

final class FirstUseCheckTask implements Runnable {

    @Override
    public void run() {
        int version = PreferenceStore.getInstance().getVersion();

        if (!(0 != version && PreferenceStore.getInstance().isFirstUseReported())) {
            StatsReporter.sendFirstActive();
        }
    }
}
