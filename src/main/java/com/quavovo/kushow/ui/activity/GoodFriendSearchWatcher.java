/*
 * Filters a SelectGoodFriendActivity's friend list by nickname as the user types. friends is the
 * list the adapter shows, and allFriends is a snapshot of the unfiltered list. The first non-empty
 * input fills allFriends from friends, and later input filters that snapshot into friends.
 * Clearing the text copies the snapshot back and empties it, so the next search takes a fresh one.
 * Example: friends [Ann, Bob] and input "A" give allFriends [Ann, Bob] and friends [Ann]. Emptying
 * the input then gives friends [Ann, Bob] and allFriends [].
 */
package com.quavovo.kushow.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.kushow.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

class GoodFriendSearchWatcher implements TextWatcher
{
    final SelectGoodFriendActivity activity;

    GoodFriendSearchWatcher(SelectGoodFriendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // With both lists empty there is nothing to filter or restore.
        if (activity.friends.size() == 0 && activity.allFriends.size() == 0)
            return;
        String strInput = s.toString().trim();
        // keep a copy of the full list before filtering
        if (activity.allFriends.size() == 0)
            activity.allFriends.addAll(activity.friends);
        if (strInput.length() > 0)
        {
            activity.clearButton.setVisibility(View.VISIBLE);
            // Filters the saved full list, so every keyword is matched against all friends.
            if (activity.allFriends.size() > 0)
            {
                List filteredList = new ArrayList();
                for (UserInfo info : activity.allFriends)
                    if (info != null && info.nick.contains(strInput))
                        filteredList.add(info);

                if (filteredList.size() > 0)
                {
                    activity.noDataView.hide();
                    activity.adapter.setKeyword(strInput);
                    activity.friends.clear();
                    activity.friends.addAll(filteredList);
                    activity.adapter.notifyDataSetChanged();
                }
                else
                {
                    activity.noDataView.setNoDataText(R.string.no_search_result);
                    activity.noDataView.showNoData();
                }
                filteredList.clear();
            }
        }
        else
        {
            activity.noDataView.hide();
            activity.clearButton.setVisibility(View.INVISIBLE);
            activity.adapter.setKeyword(null);
            activity.friends.clear();
            activity.friends.addAll(activity.allFriends);
            activity.adapter.notifyDataSetChanged();
            // Emptying the snapshot makes the next non-empty input copy friends afresh.
            activity.allFriends.clear();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }
}
