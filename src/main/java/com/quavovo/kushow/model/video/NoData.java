/*
 * Holds image and text ids, a btnId left at 0 unless set, two load-failure flags, and loadType,
 * which starts at LOAD_TYPE_COMMENT.
 */
package com.quavovo.kushow.model.video;

public class NoData {

    public static final int LOAD_TYPE_COMMENT = 1;
    public static final int LOAD_TYPE_LIKE = 2;

    public NoData(int imageId, int textId) {
        this.imageId = imageId;
        this.textId = textId;
    }

    public int imageId;

    public int textId;

    public int btnId;

    //是否加载评论失败
    public boolean isLoadCommentFail = false;

    //是否加载赞人失败
    public boolean isLoadLikeFail = false;

    //评论:1  赞人：2
    public int loadType = LOAD_TYPE_COMMENT;
}
