package com.quavovo.kushow.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.quavovo.kushow.db.DraftDao;
import com.quavovo.kushow.event.EventDispatcher;

/**
 * Back menu of a freshly edited work: 0 goes back to editing, 1 gives the work up, and any other
 * row (cancel) only closes the menu.
 */
class PublicWorkMenuClickListener implements AdapterView.OnItemClickListener {
    final PublicWorkActivity activity;

    PublicWorkMenuClickListener(PublicWorkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.backDialog.dismiss();
        if (position == 0) {
            // The edit screen is still below this one.
            activity.finish();
        } else if (position == 1) {
            // The draft saved for this work is dropped with its folder, and the edit screen
            // closes too (data 0: nothing is copied to the draft box).
            if (activity.draft != null) {
                DraftDao.getInstance(activity.getApplicationContext()).delete(activity.draft);
            }
            EventDispatcher.ResponseEvent event = new EventDispatcher.ResponseEvent(110120);
            event.data = 0;
            EventDispatcher.getInstance().post(event);
            activity.finish();
        }
    }
}
