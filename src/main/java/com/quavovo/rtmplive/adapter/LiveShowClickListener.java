/*
 * Handles a tap on a show card. Without a network it only shows a toast. Otherwise it looks up the
 * show behind the stored adapter position. Types 3 and 4 open the owner's user space, and every
 * other type opens the live room.
 */
package com.quavovo.rtmplive.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.quavovo.kushow.R;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.ui.activity.UserSpaceActivity;
import com.quavovo.rtmplive.activity.LiveShowActivity;
import com.quavovo.rtmplive.model.LiveShowListBean;

class LiveShowClickListener implements View.OnClickListener {
    final LiveShowAdapter adapter;
    final int position;

    LiveShowClickListener(LiveShowAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) // 进入直播间或用户空间
    {
        if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            try {
                // position counts the banner slot, so one is subtracted when banners exist,
                // matching what binding does.
                LiveShowListBean bean = (adapter.getItem(position - (adapter.banners.size() > 0 ? 1 : 0)));
                if (bean.getType() == 3 || bean.getType() == 4) {
                    Intent intent = new Intent(adapter.context, UserSpaceActivity.class);
                    intent.putExtra("extra_uid", bean.getOwner());
                    adapter.context.startActivity(intent);
                } else {
                    Intent intent = new Intent(adapter.context, LiveShowActivity.class);
                    // The room activity receives the room id and the owner's uid.
                    intent.putExtra("roomId", bean.getRid());
                    intent.putExtra("uid", bean.getOwner());
                    adapter.context.startActivity(intent);
                }
            } catch (Exception e) {
                // A failure while looking up the row or starting the activity is printed, and the
                // tap then does nothing.
                e.printStackTrace();
            }
        }
    }
}
