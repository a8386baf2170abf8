/*
 * Confirm callback that deletes the draft at a fixed list position. It deletes the draft from the
 * database and drops it from the list only if that works, then shows a matching toast. Afterwards
 * it refreshes the adapter, shows the empty view if needed, and cancels the dialog.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.db.DraftDao;
import com.quavovo.kushow.model.video.Draft;
import com.quavovo.kushow.views.CustomDialog;
import com.quavovo.kushow.views.MessageToast;

class DraftBoxDeleteDialogListener implements Callbacks.OnSelectListener {

    final DraftBoxActivity activity;

    final int position;

    DraftBoxDeleteDialogListener(DraftBoxActivity activity,int position){
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        // position is captured when the listener is built, so the list must not change before the
        // user confirms.
        Draft draft = activity.draftList.get(position);
        // Any count above zero is success. With zero rows deleted, the draft stays in the list and
        // the fail toast shows.
        if (DraftDao.getInstance(activity.getApplicationContext()).delete(draft) > 0) {
            MessageToast.showResource(activity, R.string.delete_success);
            activity.draftList.remove(draft);
        } else {
            MessageToast.showResource(activity, R.string.delete_fail);
        }
        // Checked on both paths, so a list that is already empty also shows the no-data view.
        if(activity.draftList.size() == 0){
            activity.noDataView.showNoData();
        }
        activity.draftAdapter.notifyDataSetChanged();
        dialog.cancel();
    }
}
