/*
 * Opens WorkDetailActivity for the tapped cell of a row's video grid, passing the whole video item
 * under the key video.
 */
package com.quavovo.kushow.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quavovo.kushow.model.PlayWithStarBean;
import com.quavovo.kushow.ui.activity.WorkDetailActivity;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final PlayWithStarAdapter.PlayWithStarHolder holder;
    final PlayWithStarAdapter adapter;
    final int position;

    GridItemClickListener(PlayWithStarAdapter.PlayWithStarHolder holder, PlayWithStarAdapter adapter, int position) {
        this.holder = holder;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // this.position is the row fixed at construction. The parameter position is the grid cell,
        // which indexes that row's video list in the order VideoGridAdapter shows it.
        PlayWithStarBean bean = adapter.getItem(this.position);
        Intent intent = new Intent(adapter.context, WorkDetailActivity.class);
        intent.putExtra("video", bean.getVideoItems().get(position));
        adapter.context.startActivity(intent);

    }
}
