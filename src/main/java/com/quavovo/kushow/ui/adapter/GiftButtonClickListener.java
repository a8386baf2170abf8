/*
 * Opens GiftListActivity for the adapter's current video when the gift row is tapped, passing the
 * video id as the "workdetail_video_id" extra, so setVideoItem must have been called first.
 */
package com.quavovo.kushow.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.quavovo.kushow.ui.activity.GiftListActivity;

class GiftButtonClickListener implements View.OnClickListener {
    final WorkDetailAdapter adapter;

    GiftButtonClickListener(WorkDetailAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.context, GiftListActivity.class);
        intent.putExtra("workdetail_video_id", adapter.videoItem.getId());
        adapter.context.startActivity(intent);
    }
}
