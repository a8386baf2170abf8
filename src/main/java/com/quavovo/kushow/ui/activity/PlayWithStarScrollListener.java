package com.quavovo.kushow.ui.activity;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holds back cover loading while the star list flings and resumes it when the list settles.
 */
class PlayWithStarScrollListener extends RecyclerView.OnScrollListener {
    final PlayWitStarActivity activity;

    PlayWithStarScrollListener(PlayWitStarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            ImageLoader.getInstance().pause();
        } else {
            ImageLoader.getInstance().resume();
        }
    }
}
