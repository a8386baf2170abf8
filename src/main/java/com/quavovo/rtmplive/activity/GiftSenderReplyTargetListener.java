/*
 * When a gift sender is tapped, that user becomes the chat reply target and the input dialog opens
 * with a hint naming them.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomUserInfo;

import com.quavovo.kushow.R;
import com.quavovo.rtmplive.callback.UserListener;

/**
 * Same reply-target handling as AudienceReplyTargetListener. onToggle does nothing.
 */
class GiftSenderReplyTargetListener implements UserListener {
    final LiveShowActivity activity;

    GiftSenderReplyTargetListener(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToggle(boolean followed) {
    }

    @Override
    public void onUserEnter(KRoomUserInfo userInfo) {
        // Overwrites any earlier target. The hint is the reply string, then "@", the nick and a
        // full-width colon, so nick X gives reply + "@X：".
        activity.replyTarget = userInfo;
        activity.chatInputDialog.showWithHint(activity.getResources().getString(R.string.reply)
            + "@"
            + activity.replyTarget.getNick() + "：");
    }
}
