/*
 * Runnable that sets the ShowComment's autoScroll flag back to true when run and does nothing
 * else.
 */
package com.quavovo.rtmplive.customview;

class CommentAutoScrollResumer implements Runnable {

    final ShowComment comment;
    CommentAutoScrollResumer(ShowComment comment)
    {
        this.comment=comment;
    }
    @Override
    public void run() {
        comment.autoScroll = true;
    }
}
