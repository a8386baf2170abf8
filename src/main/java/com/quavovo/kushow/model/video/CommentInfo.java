/*
 * Holds one comment's sender, time and text, with the sender's picture given either as an avatar
 * URL or as a drawable id.
 */
package com.quavovo.kushow.model.video;

public class CommentInfo {
    public int drawalbeId;

    public String avatarUrl;

    public String userName;

    public String sendTime;

    public String content;

    public CommentInfo(String avatarUrl, String userName, String sendTime, String content) {
        this.avatarUrl = avatarUrl;
        this.userName = userName;
        this.sendTime = sendTime;
        this.content = content;
    }

    /**
     * Leaves avatarUrl null, just as the other constructor leaves drawalbeId at 0.
     */
    public CommentInfo(int drawalbeId, String userName, String sendTime, String content) {
        this.drawalbeId = drawalbeId;
        this.userName = userName;
        this.sendTime = sendTime;
        this.content = content;
    }
}
