/*
 * Attaches one like entry to a click handler that asks the WorkDetailAdapter to open the user
 * space of that entry's uid.
 */
package com.quavovo.kushow.ui.adapter;

import android.view.View;

import com.quavovo.kushow.model.FriendsSongLikeItem;

class UserClickListener implements View.OnClickListener {
  final WorkDetailAdapter adapter;
  final FriendsSongLikeItem item;

  UserClickListener(WorkDetailAdapter adapter, FriendsSongLikeItem item) {
    this.adapter = adapter;
    this.item = item;
  }

  @Override
  public void onClick(View view)
  {
    adapter.openUserSpace(item.mUserInfo.uid);
  }
}
