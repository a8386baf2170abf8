/*
 * Opens WorkDetailActivity with the id of one video from a PlayWithStarAdapter row when its cover
 * is clicked. The row index is fixed when the listener is built.
 */
package com.quavovo.kushow.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.quavovo.kushow.model.PlayWithStarBean;
import com.quavovo.kushow.ui.activity.WorkDetailActivity;

class CoverClickListener implements View.OnClickListener {
    final PlayWithStarAdapter.PlayWithStarHolder holder;
    final PlayWithStarAdapter adapter;
    final int position;

    CoverClickListener(PlayWithStarAdapter.PlayWithStarHolder holder, PlayWithStarAdapter adapter, int position) {
        this.holder = holder;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        PlayWithStarBean bean = adapter.getItem(position);
        Intent intent = new Intent(adapter.context, WorkDetailActivity.class);
        // Index getTotalIdol() picks the same video whose cover bindContentViewHolder shows for
        // status 1.
        intent.putExtra("video_id", bean.getVideoItems().get(bean.getTotalIdol()).getId());
        adapter.context.startActivity(intent);

    }
}
