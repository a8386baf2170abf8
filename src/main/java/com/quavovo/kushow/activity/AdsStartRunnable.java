/*
 * Starts the ad activity's skip button when run, reaching the activity through the image-loading
 * listener it holds.
 */
package com.quavovo.kushow.activity;

class AdsStartRunnable implements Runnable {
    final AdImageLoadingListener holder;

    AdsStartRunnable(AdImageLoadingListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.activity.skipButton.start();
    }
}
