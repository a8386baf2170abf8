/*
 * Holds a FriendsSongLikeItem list and a hasClickLike flag.
 */
package com.quavovo.kushow.model.video;

import com.quavovo.kushow.model.FriendsSongLikeItem;

import java.util.ArrayList;

/**
 * 作品列表详情页的赞人列表
 */
public class WorkDetailLike {

    public ArrayList<FriendsSongLikeItem> likeList;

    public boolean hasClickLike;

    public WorkDetailLike(ArrayList<FriendsSongLikeItem> list, boolean liked) {
        // Stores the given reference as is, so a null list stays null and later changes to that
        // list show here.
        this.likeList = list;
        this.hasClickLike = liked;
    }

    /**
     * Starts with an empty list and hasClickLike false.
     */
    public WorkDetailLike() {
        if (likeList == null) {
            synchronized (WorkDetailLike.class) {
                if (likeList == null) {
                    likeList = new ArrayList<>();
                }
            }
        }
    }
}
