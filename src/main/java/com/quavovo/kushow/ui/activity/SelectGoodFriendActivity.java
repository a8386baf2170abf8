/*
 * Builds the list from RelationManager's friend ids, taking each friend's info from UserInfoCache
 * now or later through onResult, and lets a tap add or remove a friend in selectedUsers. The
 * adapter is given both lists, so each change here is followed by notifyDataSetChanged. The send
 * button posts the copied choice as 9201 and sets sent before finishing, so onDestroy then posts
 * nothing more; any other way out posts an empty list from onDestroy.
 */
package com.quavovo.kushow.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.ui.adapter.GoodFriendAdapter;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.views.NoDataView2;
import com.quavovo.kushow.views.RoundImageView;

import java.util.ArrayList;

/**
 * Picks up to five friends to share a work with. The choice goes back to ShareManager as event
 * 9201 (extraInfo: the chosen UserInfo list, empty when the screen is left without sending).
 */
public class SelectGoodFriendActivity extends BasicActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, UserInfoCache.UserInfoCallback {
    private static final int MAX_SELECTED = 5;

    /** The list shown, narrowed while a keyword is typed. */
    ArrayList<UserInfo> friends = new ArrayList<>();
    /** The full list while a keyword narrows friends; empty otherwise. */
    ArrayList<UserInfo> allFriends = new ArrayList<>();
    private final ArrayList<UserInfo> selectedUsers = new ArrayList<>();
    View clearButton;
    NoDataView2 noDataView;
    GoodFriendAdapter adapter;
    private EditText searchInput;
    /**
     * Set by sendSelection; onDestroy posts the empty choice only while it is still false.
     */
    private boolean sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_good_friend);
        TitleBarHelper.setup(getToolbar(), this, R.string.share_to_friends, backClickListener);

        searchInput = (EditText) findViewById(R.id.select_good_friend_search_et);
        searchInput.addTextChangedListener(new GoodFriendSearchWatcher(this));
        clearButton = findViewById(R.id.select_good_friend_clear_iv);
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(this);
        findViewById(R.id.select_good_friend_send_tv).setOnClickListener(this);
        noDataView = (NoDataView2) findViewById(R.id.select_good_friend_no_data);
        noDataView.hide();

        // Five avatar views are passed, as many as MAX_SELECTED allows to be picked.
        adapter = new GoodFriendAdapter(this, friends, selectedUsers,
                (RoundImageView) findViewById(R.id.select_good_friend_avatar1),
                (RoundImageView) findViewById(R.id.select_good_friend_avatar2),
                (RoundImageView) findViewById(R.id.select_good_friend_avatar3),
                (RoundImageView) findViewById(R.id.select_good_friend_avatar4),
                (RoundImageView) findViewById(R.id.select_good_friend_avatar5));
        ListView listView = (ListView) findViewById(R.id.select_good_friend_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadFriends();
    }

    /** The friends' info comes from the cache, or later through onResult. */
    private void loadFriends() {
        for (int uid : RelationManager.getInstance().getFriendIds()) {
            // A null here means the info is not ready yet and the friend is skipped; the friend
            // may still join later through onResult, so the list can first show fewer rows or the
            // no-data view.
            UserInfo info = UserInfoCache.getInstance().getUserInfo(uid, this, null);
            if (info != null) {
                friends.add(info);
            }
        }
        showFriends();
    }

    private void showFriends() {
        adapter.notifyDataSetChanged();
        // Both lists are checked, so a keyword that matches nobody (friends empty, allFriends
        // full) hides the no-data view instead of showing it.
        if (friends.isEmpty() && allFriends.isEmpty()) {
            noDataView.setNoDataText(R.string.no_data);
            noDataView.showNoData();
        } else {
            noDataView.hide();
        }
    }

    @Override
    public void onResult(final boolean success, final UserInfo userInfo, Object arg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list and views are only touched on the UI thread, and not once the screen is
                // closing.
                if (success && userInfo != null && !isFinishing()) {
                    // While a keyword narrows the list, the new friend joins the full copy.
                    (allFriends.isEmpty() ? friends : allFriends).add(userInfo);
                    showFriends();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes friends, the list as shown, which may be narrowed by a keyword.
        UserInfo user = friends.get(position);
        // Matching is by uid, not by object; removing inside the loop is followed by an immediate
        // return, so the iteration never continues over the changed list.
        for (UserInfo selected : selectedUsers) {
            if (selected.uid == user.uid) {
                selectedUsers.remove(selected);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // A tap on a sixth friend, with five already chosen, does nothing.
        if (selectedUsers.size() < MAX_SELECTED) {
            selectedUsers.add(user);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_good_friend_clear_iv:
                searchInput.setText("");
                break;
            case R.id.select_good_friend_send_tv:
                if (!selectedUsers.isEmpty()) {
                    // A copy is posted, so the list sent does not follow later changes to
                    // selectedUsers; with nothing chosen the button does nothing and the screen
                    // stays open.
                    sendSelection(new ArrayList<>(selectedUsers));
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving without sending tells ShareManager that nothing was chosen.
        if (!sent) {
            // The empty choice still has success set to true.
            sendSelection(new ArrayList<UserInfo>());
        }
    }

    private void sendSelection(ArrayList<UserInfo> users) {
        sent = true;
        EventDispatcher.ResponseEvent event = new EventDispatcher.ResponseEvent(9201);
        event.success = true;
        event.extraInfo = users;
        EventDispatcher.getInstance().post(event);
    }
}
