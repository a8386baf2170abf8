/*
 * Uncaught-exception handler that holds the failing thread in a 50-second sleep and then returns,
 * ignoring an interrupt and neither logging nor rethrowing the exception.
 */
package com.quavovo.kushow;

class CrashSleepHandler implements Thread.UncaughtExceptionHandler{

    final HSingApplication application;

    CrashSleepHandler(HSingApplication application) {
        this.application = application;
    }
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try
        {
            Thread.sleep(50000);
        }
        catch (InterruptedException e1)
        {
        }
    }
}
