/*
 * Opens a contributor's user space. The rank adapter creates one listener per row with that row's
 * position, and a click reads the user id of that row's item.
 */
package com.quavovo.rtmplive.adapter;

import android.content.Intent;
import android.view.View;

import com.quavovo.kushow.ui.activity.UserSpaceActivity;

class ContributionClickListener implements View.OnClickListener {
    final ContributionRankAdapter adapter;
    final int position;

    ContributionClickListener(ContributionRankAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) // 打开用户空间
    {
        Intent intent = new Intent(adapter.context, UserSpaceActivity.class);
        // The position was fixed when the holder was created. It still matches the bound row
        // because the adapter uses each position as its own view type.
        intent.putExtra("extra_uid", (adapter.getItem(position)).getUserInfo().getUid());
        adapter.context.startActivity(intent);
    }
}
