/*
 * Opens the profile of the user behind one gift-list row when its portrait is clicked; each bound
 * row gets its own listener that holds that row's item.
 */
package com.quavovo.kushow.adapter;

import android.view.View;

import com.quavovo.kushow.model.FriendsSongGiftItem;

class GiftItemClickListener implements View.OnClickListener {

    final GiftListAdapter adapter;
    final FriendsSongGiftItem item;

    GiftItemClickListener(GiftListAdapter adapter, FriendsSongGiftItem item) {
        this.adapter = adapter;
        this.item = item;
    }


    @Override
    public void onClick(View v) {
        adapter.openUserSpace(item.mUserInfo.uid);
    }
}
