/*
 * Positive button of the unfollow confirmation. It sends the unfocus request for the stored user,
 * closes the dialog, then widens the container to show the unfollow label.
 */
package com.quavovo.rtmplive.presenter;

import android.view.View;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.views.CustomDialog;

class UnfollowConfirmListener implements Callbacks.OnSelectListener {
    final LiveRoomAnimator owner;
    final int userId;
    final View container;
    final TextView text;
    
    UnfollowConfirmListener(LiveRoomAnimator owner, int userId, View container, TextView text) {
        this.owner = owner;
        this.userId = userId;
        this.container = container;
        this.text = text;
    }
    
    @Override
    public void onSelect(CustomDialog dialog, int which) {
        //发送取消关注请求包
        RelationManager.getInstance().unfocus(userId, 3406);
        dialog.cancel();
        // expandWidth reads the text's width right away, before the new label is set below, so the
        // animation targets the width of the old text.
        owner.expandWidth(container, text);
	text.setText(R.string.activity_un_start_live_show_unfollow);
    }
}
