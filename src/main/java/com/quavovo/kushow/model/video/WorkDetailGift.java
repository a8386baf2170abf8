/*
 * Wraps a list of FriendsSongGiftItem.
 */
package com.quavovo.kushow.model.video;

import com.quavovo.kushow.model.FriendsSongGiftItem;

import java.util.ArrayList;

/**
 * 作品列表详情页的礼物列表
 */
public class WorkDetailGift {

    public ArrayList<FriendsSongGiftItem> giftList;

    /**
     * giftList has no initializer, so it is always null here and each new instance gets its own
     * empty list.
     */
    public WorkDetailGift() {
        if (giftList == null) {
            synchronized (WorkDetailGift.class) {
                if (giftList == null) {
                    giftList = new ArrayList<>();
                }
            }
        }
    }
}
