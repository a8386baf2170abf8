/*
 * Runnable whose only job is to call cancel on its SkipButton.
 */
package com.quavovo.rtmplive.customview;

class SkipButtonRunnable implements Runnable {

    final SkipButton button;
    SkipButtonRunnable(SkipButton button)
    {
        this.button=button;
    }
    @Override
    public void run() {
        button.cancel();
    }
}
