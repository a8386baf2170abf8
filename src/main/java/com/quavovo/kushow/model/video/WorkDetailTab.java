/*
 * Holds comment and like counts plus mIsNotSelectFirst, which starts false.
 */
package com.quavovo.kushow.model.video;

public class WorkDetailTab {

    public int commCount;

    public int likeCount;

    public boolean mIsNotSelectFirst;

    public WorkDetailTab(int comment, int like) {
        this.commCount = comment;
        this.likeCount = like;
    }

}
