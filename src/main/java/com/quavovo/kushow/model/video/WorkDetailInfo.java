/*
 * Holds the avatar URL, author, duration text, play count, video URL and description for one work,
 * all set by the constructor.
 */
package com.quavovo.kushow.model.video;

/**
 * 作品列表详情页的介绍
 */
public class WorkDetailInfo {

    public String mAvatarUrl;

    public String mAuthor;

    public String mDuration;

    public int mPlayCount;

    public String mVideoUrl;

    public String mDesc;

    public WorkDetailInfo(String avatar, String author, String duration, int count, String url, String desc) {
        this.mAvatarUrl = avatar;
        this.mAuthor = author;
        this.mDuration = duration;
        this.mPlayCount = count;
        this.mVideoUrl = url;
        this.mDesc = desc;
    }
}
