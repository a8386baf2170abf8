/*
 * Saves the PublicWorkActivity's draft through DraftDao and closes its exit dialog. It then posts
 * a ResponseEvent with code 110120 and data 1 through EventDispatcher. When the activity's mode is
 * 3, it also opens DraftBoxActivity and finishes.
 */
package com.quavovo.kushow.ui.activity;

import android.content.Intent;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.db.DraftDao;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.ui.activity.video.DraftBoxActivity;
import com.quavovo.kushow.views.CustomDialog;

class PublicWorkSaveDraftListener implements Callbacks.OnSelectListener
{
    final PublicWorkActivity activity;

    PublicWorkSaveDraftListener(PublicWorkActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog customDialog, int index)
    {
        // The description text is copied into the draft before the save, so the stored draft holds
        // what was typed.
        activity.draft.draftDesc = activity.descInput.getText().toString();
        DraftDao.getInstance(activity.getApplicationContext()).save(activity.draft);
        activity.exitDialog.cancel();
        EventDispatcher.ResponseEvent postEvent = new EventDispatcher.ResponseEvent(110120);
        postEvent.data = 1;
        EventDispatcher.getInstance().post(postEvent);
        // In any other mode the activity stays open after saving.
        if (activity.mode == 3)
        {
            Intent intent = new Intent(activity, DraftBoxActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
