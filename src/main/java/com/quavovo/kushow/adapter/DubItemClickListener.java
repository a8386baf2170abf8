/*
 * Handles a tap on a dub row's imitate button by packing the tapped dub into an intent for
 * MouthShowActivity.
 */
package com.quavovo.kushow.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quavovo.kushow.ui.activity.dub.MouthShowActivity;
import com.quavovo.kushow.ui.activity.main.MainActivity;

class DubItemClickListener implements View.OnClickListener {

    final DubAdapter adapter;

    final DubAdapter.DubViewHolder holder;

    DubItemClickListener(DubAdapter adapter, DubAdapter.DubViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer)holder.imitateButton.getTag();
        Intent intent = new Intent(adapter.context, MouthShowActivity.class);
        intent.putExtra("dub_object", adapter.dubs.get(position));
        // From MainActivity it opens MouthShowActivity; from MouthShowActivity it hands the dub
        // back as the result and finishes; any other host class does nothing.
        if (adapter.activityClass == MainActivity.class) {
            adapter.context.startActivity(intent);
        } else if (adapter.activityClass == MouthShowActivity.class) {
            adapter.activity.setResult(Activity.RESULT_OK, intent);
            adapter.activity.finish();
        }
    }
}
