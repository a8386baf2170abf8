package com.quavovo.rtmplive.activity;

import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.RelationManager;

/**
 * Toggles following the shower. A user already followed gets a confirm dialog first; anyone else
 * is followed at once.
 */
class UnStartShowFollowClickListener implements View.OnClickListener {
    final UnStartShowActivity activity;

    UnStartShowFollowClickListener(UnStartShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int targetUid = activity.showerUid;
        // Friend state is read before the branch and passed on to the confirm dialog.
        boolean isMFriend = RelationManager.getInstance().isFriend(targetUid);
        if (RelationManager.getInstance().isFocused(targetUid)) {
            activity.showUnfollowConfirm(targetUid, isMFriend);
        } else {
            // The button takes the followed look right away, without waiting for focus() to report
            // a result.
            activity.followButton.setBackgroundResource(R.drawable.btn_un_start_show_follow_style);
            activity.followButton.setText(R.string.activity_un_start_live_show_follow);
            RelationManager.getInstance().focus(targetUid, 3405);
        }
    }
}
