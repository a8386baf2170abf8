/*
 * Follow button. If the target is already followed, it opens the unfollow confirm dialog.
 * Otherwise it switches the button's style and text at once and sends a follow request.
 */
package com.quavovo.rtmplive.activity;

import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.RelationManager;

class UnStartShowFollowClickListener implements View.OnClickListener {
    final UnStartShowActivity activity;

    UnStartShowFollowClickListener(UnStartShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int targetUid = activity.uid;
        // Friend status is read before the follow check and passed on to the confirm dialog.
        boolean isMFriend = RelationManager.getInstance().isFriend(targetUid);
        if (RelationManager.getInstance().isFocused(targetUid)) {
            activity.showCancelFocusDialog(targetUid, isMFriend);
        } else {
            // The button changes before focus is called and does not wait for any result.
            activity.focusText.setBackgroundResource(R.drawable.btn_un_start_show_follow_style);
            activity.focusText.setText(R.string.activity_un_start_live_show_follow);
            RelationManager.getInstance().focus(targetUid, 3405);
        }
    }
}
