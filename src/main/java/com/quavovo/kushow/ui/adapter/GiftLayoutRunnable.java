/*
 * Delays adding gift sender avatars until the gift container has a measured width. It posts itself
 * again on the container every second until then, and then hands that width, the sender list and
 * the holder to the adapter's addGiftSenders.
 */
package com.quavovo.kushow.ui.adapter;

import java.util.ArrayList;

class GiftLayoutRunnable implements Runnable {
    final WorkDetailAdapter adapter;
    final WorkDetailAdapter.GiftViewHolder holder;
    final ArrayList gifts;

    GiftLayoutRunnable(WorkDetailAdapter adapter, WorkDetailAdapter.GiftViewHolder holder, ArrayList gifts){
        this.adapter = adapter;
        this.holder = holder;
        this.gifts = gifts;
    }

    @Override
    public void run() {
        // Retry until the container has been measured
        int w = holder.giftContainer.getMeasuredWidth();
        if (w != 0) {
            adapter.addGiftSenders(w, gifts, holder);
        } else {
            holder.giftContainer.postDelayed(this, 1000);
        }
    }
}
