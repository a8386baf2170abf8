/*
 * Runs on the UI thread with a cached list for an UploadWorkFragment. A successful, non-empty
 * cache replaces the shown videos and starts playback at row 0, so the screen fills before fresh
 * data arrives.
 */
package com.quavovo.kushow.ui.userspace;

import java.util.ArrayList;

class UpdateListTask implements Runnable {
    final UploadWorkFragment owner;
    private final boolean success;
    private final ArrayList list;

    UpdateListTask(UploadWorkFragment owner, boolean success, ArrayList list) {
        this.owner = owner;
        this.success = success;
        this.list = list;
    }

    @Override
    public void run() {
        if (owner.getActivity() == null || owner.getActivity().isFinishing() || owner.isDetached())
            return;
        if (success && list != null && list.size() > 0) {
            owner.loadingView.hide();

            owner.videos.clear();
            owner.videos.addAll(list);
            owner.worksAdapter.setHasMore(false);
            owner.worksAdapter.setHeaderVisible(true);
            owner.worksAdapter.notifyDataSetChanged();
            if (list.size() != 0) {
                owner.setPlayPosition(0);
                if (owner.getUserVisibleHint())
                    owner.playAt(0);
            }
        }
        // Runs even when the cache was empty or failed. loadPage skips it if a request is already
        // in flight.
        owner.loadPage(0);
    }
}
