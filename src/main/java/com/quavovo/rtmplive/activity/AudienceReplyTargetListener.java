/*
 * Handles a tap on an audience member by making that user the chat reply target and opening the
 * chat input with a reply hint. Follow toggles are ignored.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomUserInfo;

import com.quavovo.kushow.R;
import com.quavovo.rtmplive.callback.UserListener;

class AudienceReplyTargetListener implements UserListener {
    final LiveShowActivity activity;

    AudienceReplyTargetListener(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToggle(boolean followed) {
    }

    @Override
    public void onUserEnter(KRoomUserInfo userInfo) {
        // Set before the dialog opens because LiveShowSendMessageCallback reads replyTarget to
        // address the next message.
        activity.replyTarget = userInfo;
        activity.chatInputDialog.showWithHint(activity.getResources().getString(R.string.reply)
            + "@"
            + activity.replyTarget.getNick() + "：");
    }
}
