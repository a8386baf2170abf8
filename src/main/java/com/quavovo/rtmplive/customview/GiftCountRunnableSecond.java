/*
 * Advances the combo counter of gift slot 1 by one step per run. While the offset has not passed
 * the target count, it shows the offset, increments it and plays the shrink animation. Once the
 * offset passes the count, it clears the slot's uid and session and slides the row out.
 */
package com.quavovo.rtmplive.customview;

class GiftCountRunnableSecond implements Runnable {
    final ShowGift gift;
    GiftCountRunnableSecond(ShowGift gift)
    {
        this.gift=gift;
    }
    @Override
    public void run() {
        if (gift.slotOffsets[1] > gift.slotCounts[1]) {
            gift.slotUids[1] = -1;
            gift.slotSessions[1] = null;
            gift.slideOut(gift.itemViews[1], 1);
        } else {
            gift.numViews[1].setNumText(gift.slotOffsets[1]+"");
            gift.slotOffsets[1]++;
            gift.shrink(gift.rows[1], 1);
        }
    }
}
