/*
 * Follow-toggle and user-tap handling, step for step like LiveShowFocusListener: a follow sends a
 * room text and a local notice and collapses the follow view, an unfollow expands it, and a tap
 * sets the reply target.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;
import JNI.pack.KRoomUserInfo;

import com.quavovo.kushow.R;
import com.quavovo.rtmplive.callback.UserListener;
import com.quavovo.rtmplive.model.CommentBean;

class LiveShowFocusReplyListener implements UserListener {
    final LiveShowActivity activity;

    LiveShowFocusReplyListener(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToggle(boolean followed) {
        if (followed) {
            // Empty text, uid 0 and type code 4 go out before the comment, so the room hears of
            // the follow first.
            KRoomJNI.sendTxt(0, "", 4);
            activity.commentView.addComment(activity.selfInfo, null, activity.selfInfo.getNick() + activity.getString(R.string.focus_shower), CommentBean.TYPE_FOCUS, activity.showerInfo, activity.userRole);
            // Only the follow branch posts anything. Unfollowing changes the layout width only.
            activity.operationHelper.collapseWidth(activity.watcherLayout, activity.followView);
        } else {
            activity.operationHelper.expandWidth(activity.watcherLayout, activity.followView);
        }
    }

    @Override
    public void onUserEnter(KRoomUserInfo userInfo) {
        // Replaces any earlier reply target and opens the input with a "reply@nick：" hint.
        activity.replyTarget = userInfo;
        activity.chatInputDialog.showWithHint(activity.getResources().getString(R.string.reply)
            + "@"
            + activity.replyTarget.getNick() + "：");
    }
}
