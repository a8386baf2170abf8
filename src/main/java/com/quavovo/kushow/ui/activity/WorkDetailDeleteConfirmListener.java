/*
 * Confirms deletion of a WorkDetailActivity's video. It cancels the dialog, shows the activity's
 * loading view and asks VideoInfoManager to delete the video with the activity's videoId.
 */
package com.quavovo.kushow.ui.activity;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.util.VideoInfoManager;
import com.quavovo.kushow.views.CustomDialog;
import com.quavovo.kushow.views.MessageToast;

class WorkDetailDeleteConfirmListener implements Callbacks.OnSelectListener
{
    final WorkDetailActivity activity;

    WorkDetailDeleteConfirmListener(WorkDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog customDialog, int index)
    {
        customDialog.cancel();
        // The offline check shows a toast without returning, so the loading view and delete call
        // that follow run in both cases.
        if (!NetworkUtils.isNetworkConnected()){
            MessageToast.showResource(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        }

        // The loading view stays visible until other code hides it.
        activity.loadingView.show();
        VideoInfoManager.getInstance().deleteVideo(activity.videoId);
    }
}
