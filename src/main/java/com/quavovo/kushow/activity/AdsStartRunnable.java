package com.quavovo.kushow.activity;

class AdsStartRunnable implements Runnable {
    final AdsHolder holder;

    AdsStartRunnable(AdsHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.activity.skipButton.start();
    }
}
