/*
 * Handles the confirm button of the cancel-follow dialog. It dismisses the dialog, then asks
 * RelationManager to unfollow the user of the item at the adapter's focusPosition, using 3203.
 */
package com.quavovo.kushow.ui.adapter;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.views.CustomDialog;

class PositiveDialogCallback implements Callbacks.OnSelectListener
{

    final FriendsWorksAdapter adapter;

    PositiveDialogCallback(FriendsWorksAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onSelect(CustomDialog dialog, int i)
    {
        dialog.cancel();
        // focusPosition was set by the follow tap that opened the dialog.
        VideoItem videoitem = adapter.getItem(adapter.focusPosition);
        RelationManager.getInstance().unfocusAsync(videoitem.getUid(), 3203, adapter.focusPosition);
    }
}
