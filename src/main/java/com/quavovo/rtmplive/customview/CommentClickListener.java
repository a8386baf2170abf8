/*
 * Click handler for one comment row. It reads the comment at the position captured when the
 * listener was made. If that comment has sender user info, it opens the user card centred on the
 * clicked view, with the owner's info and the current user role. Comments without sender info do
 * nothing.
 */
package com.quavovo.rtmplive.customview;

import android.view.Gravity;
import android.view.View;

class CommentClickListener implements View.OnClickListener {
    final ShowComment.CommentAdapter adapter;
    final int position;
    CommentClickListener( ShowComment.CommentAdapter adapter,int position)
    {
        this.adapter=adapter;
        this.position=position;
    }
    @Override
    public void onClick(View v) {
        if(adapter.showComment.comments.get(position).getFromUserInfo()!=null){
            adapter.showComment.userCardHelper.showCard(v, Gravity.CENTER, 0, 0, adapter.showComment.comments.get(position).getFromUserInfo(),adapter.showComment.ownerInfo,adapter.showComment.userRole);
        }
    }
}
