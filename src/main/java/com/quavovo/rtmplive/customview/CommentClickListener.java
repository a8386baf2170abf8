package com.quavovo.rtmplive.customview;

import android.view.Gravity;
import android.view.View;

/**
 * Opens the sender's user card for a comment. The position is fixed when the listener is built,
 * and comments without sender info are ignored.
 */
class CommentClickListener implements View.OnClickListener {
    final ShowComment.CommentAdapter holder;
    final int position;
    CommentClickListener( ShowComment.CommentAdapter holder,int position)
    {
        this.holder=holder;
        this.position=position;
    }
    @Override
    public void onClick(View v) {
        if(holder.showComment.comments.get(position).getFromUserInfo()!=null){
            holder.showComment.userCardHelper.showCard(v, Gravity.CENTER, 0, 0, holder.showComment.comments.get(position).getFromUserInfo(),holder.showComment.ownerInfo,holder.showComment.userRole);
        }
    }
}
