/*
 * Advances the combo counter of gift slot 0 by one step per run. While the offset has not passed
 * the target count, it shows the offset, increments it and plays the shrink animation. Once the
 * offset passes the count, it clears the slot's uid and session and slides the row out.
 */
package com.quavovo.rtmplive.customview;

class GiftCountRunnableFirst implements Runnable {

    final ShowGift gift;
    GiftCountRunnableFirst(ShowGift gift)
    {
        this.gift=gift;
    }
    @Override
    public void run() {
        if (gift.slotOffsets[0] > gift.slotCounts[0]) {
            gift.slotUids[0] = -1;
            gift.slotSessions[0] = null;
            gift.slideOut(gift.itemViews[0], 0);
        } else {
            gift.numViews[0].setNumText(gift.slotOffsets[0]+"");
            gift.slotOffsets[0]++;
            gift.shrink(gift.rows[0], 0);
        }
    }
}
