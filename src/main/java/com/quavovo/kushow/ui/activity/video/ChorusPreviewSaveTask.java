/*
 * Two-step continuation for saving a chorus preview; step selects which composer has just
 * completed. Step 0 closes the video composer, writes its first frame as the draft's cover, drops
 * the composer and starts step 1 through the activity. Step 1 closes the record composer, then
 * either opens the publish screen with the draft or stores the draft and opens the draft box. Any
 * other step value does nothing.
 */
package com.quavovo.kushow.ui.activity.video;

import android.content.Intent;
import android.graphics.Bitmap;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.db.DraftDao;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.ui.activity.PublicWorkActivity;
import com.quavovo.kushow.util.PathUtils;

import java.io.File;

class ChorusPreviewSaveTask implements Runnable {

    final ChorusPreviewActivity activity;
    final int step;

    ChorusPreviewSaveTask(ChorusPreviewActivity activity,int step){
        this.activity = activity;
        this.step = step;
    }
    @Override
    public void run() {
        // Step 0 writes the cover image, step 1 publishes or stores the draft.
        if (step == 0) {
            activity.composer.finish();

            Bitmap cover = activity.composer.getFirstFrame();
            // The cover path is the draft dir, then a folder named by createTime, then createTime
            // plus ".cover"; createTime 1234 gives .../1234/1234.cover.
            PathUtils.saveBitmap(new File(PathUtils
                    .getDraftDir()
                    + "/"
                    + String.valueOf(activity.draft.createTime)
                    + File.separator
                    + activity.draft.createTime + ".cover"), cover,
                    80);
            activity.composer = null;
            // The video composer is nulled before step 1 starts, so the activity no longer holds
            // it while the record compose runs.
            activity.startCompose(1);
        } else if (step == 1) {
            activity.recordComposer.finish();
            activity.recordComposer = null;
            Intent intent;

            if (activity.isPublic) {
                intent = new Intent(activity, PublicWorkActivity.class);
                intent.setAction("extra_public_work");
                intent.putExtra("extra_draft_data", activity.draft);
            } else {
                // Only the private path writes the draft to the database here. The public path
                // hands the draft to the publish screen under extra_draft_data instead.
                DraftDao.getInstance(HSingApplication.getInstance()).insert(activity.draft);
                intent = new Intent(activity, DraftBoxActivity.class);

            }
            activity.startActivity(intent);
            // Both branches post the same -40 event and finish, so the preview always closes after
            // step 1.
            EventDispatcher.getInstance().post(new EventDispatcher.ResponseEvent(-40));
            activity.finish();
        }
    }
}
