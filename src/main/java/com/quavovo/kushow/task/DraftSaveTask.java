/*
 * Runnable that, for a nonzero slot, copies the draft's .mv file from its createTime folder to the
 * friends video folder as <slot>.v. It then deletes the draft from the database.
 */
package com.quavovo.kushow.task;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.db.DraftDao;
import com.quavovo.kushow.model.video.Draft;
import com.quavovo.kushow.util.PathUtils;

import java.io.File;

public class DraftSaveTask implements Runnable {

    private Draft draft;
    private int slot;

    public DraftSaveTask(Draft draft, int slot) {
        this.draft = draft;
        this.slot = slot;
    }

    @Override
    public void run() {
        // Slot 0 skips the copy and only deletes the draft.
        if (slot != 0) {
            String srcPath = PathUtils.getDraftDir() + File.separator + draft.createTime + File.separator + draft.createTime + ".mv";
            String desPath = PathUtils.getFriendsVideoDir() + File.separator + slot + ".v";

            PathUtils.copyFileWithParent(srcPath, desPath);
        }

        if (draft != null) {
            DraftDao.getInstance(HSingApplication.getInstance()).delete(draft);
        }
    }
}
