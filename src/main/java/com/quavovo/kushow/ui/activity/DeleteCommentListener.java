/*
 * Dialog handler that deletes, through CommentManager, the comment at a fixed adapter position of
 * a WorkDetailActivity and then closes the dialog that reported the choice.
 */
package com.quavovo.kushow.ui.activity;

import com.quavovo.kushow.api.CommentManager;
import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.model.FriendsSongCommentItem;
import com.quavovo.kushow.views.CustomDialog;

class DeleteCommentListener implements Callbacks.OnSelectListener
{
    final WorkDetailActivity activity;
    final int position;

    DeleteCommentListener(WorkDetailActivity activity, int position)
    {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onSelect(CustomDialog customDialog, int index)
    {
        // The position was captured when the listener was built. If that slot no longer holds a
        // comment item, nothing is deleted, but the dialog is still cancelled.
        if (activity.adapterItems.get(position) instanceof FriendsSongCommentItem)
        {
            FriendsSongCommentItem commentItem = (FriendsSongCommentItem) activity.adapterItems.get(position);
            CommentManager.getInstance().deleteComment(activity.video, commentItem.mId);
        }
        customDialog.cancel();
    }
}
