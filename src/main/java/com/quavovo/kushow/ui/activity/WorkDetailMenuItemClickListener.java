/*
 * Handles clicks in a WorkDetailActivity's "more" menu. The same row means different things
 * depending on whether the video belongs to the logged-in user, and every click dismisses
 * moreDialog.
 */
package com.quavovo.kushow.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.quavovo.kushow.HSingApplication;

class WorkDetailMenuItemClickListener implements AdapterView.OnItemClickListener
{
    final WorkDetailActivity activity;

    WorkDetailMenuItemClickListener(WorkDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // For the owner, row 0 asks for delete confirmation. For anyone else, row 0 reports the
        // video. Other rows only dismiss the menu.
        if (activity.video.getUid() == HSingApplication.getInstance().getUid())
        {
            switch (position)
            {
            case 0:
                activity.showDeleteConfirm();
                break;
            }
            activity.moreDialog.dismiss();
        }
        else
        {
            switch (position)
            {
            case 0:
                activity.reportVideo();
                break;
            }
            activity.moreDialog.dismiss();
        }
    }
}
