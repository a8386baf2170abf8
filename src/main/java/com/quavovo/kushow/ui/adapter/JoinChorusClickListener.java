/*
 * Opens ChorusDownloadActivity for a PlayWithStarAdapter row when its join button is clicked. The
 * row index is fixed at construction.
 */
package com.quavovo.kushow.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.quavovo.kushow.model.PlayWithStarBean;
import com.quavovo.kushow.ui.activity.video.ChorusDownloadActivity;

class JoinChorusClickListener implements View.OnClickListener {
    final PlayWithStarAdapter.PlayWithStarHolder holder;
    final PlayWithStarAdapter adapter;
    final int position;

    JoinChorusClickListener(PlayWithStarAdapter.PlayWithStarHolder holder, PlayWithStarAdapter adapter, int position) {
        this.holder = holder;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        PlayWithStarBean bean = adapter.getItem(position);
        Intent intent = new Intent(adapter.context, ChorusDownloadActivity.class);
        // Passes the whole video item at index getTotalIdol(), the same one the row's cover shows
        // for status 1.
        intent.putExtra("extra_data", bean.getVideoItems().get(bean.getTotalIdol()));
        adapter.context.startActivity(intent);

    }
}
