/*
 * Lists the new followers of one session and lets the user open a follower's user space, delete a
 * row, or follow and unfollow users. onCreate registers for dispatcher events 3301, 3302, 3103 and
 * 3203, clears the session's unread count, and then initAdapter subscribes to SessionManager and
 * requests the first page with id 0. Pages are appended to messages in onFansLoaded, and
 * onActionDone asks for the page after the last loaded id. Follow requests go through
 * RelationManager, and each registered event only redraws the list. Both registrations are undone
 * in onDestroy.
 */
package com.quavovo.kushow.ui.session;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.db.ChatSessionDb;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.MessageItem;
import com.quavovo.kushow.model.SessionItem;
import com.quavovo.kushow.ui.activity.UserSpaceActivity;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

/**
 * New-fans list. Rows are added only in onFansLoaded; onGiftsLoaded does nothing.
 */
public class SessionFansActivity extends BasicActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, EventDispatcher.EventCallback, PositionCallback, ActionListener,
        SessionManager.SessionListener {

    /**
     * Loaded follower rows in display order. The adapter is built over this list and is redrawn
     * after each change; the list is set to null in onDestroy.
     */
    ArrayList<MessageItem> messages;
    private SessionCommentAdapter adapter;
    /**
     * Delete confirmation, built on the first long press and reused afterwards.
     */
    private ConfirmDialog menuDialog;
    /**
     * Unfollow confirmation, built the first time a followed user's button is tapped and reused
     * afterwards.
     */
    private ConfirmDialog focusDialog;
    private int sessionId;
    private ListView listView;
    private NoDataView2 emptyView;

    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_notice);
        TitleBarHelper.setup(getToolbar(), this, R.string.new_fans, backClickListener);
        // Follow requests in onPositionChanged pass 3301, one of the ids registered here, so their
        // responses reach onEvent.
        EventDispatcher.getInstance().register(this, new int[]{3301, 3302, 3103, 3203});
        sessionId = getIntent().getIntExtra("extra_session_id", 0);
        ChatSessionDb.getInstance(getApplicationContext()).setUnreadCount(sessionId, 0);
        // initViews runs first so that emptyView exists before any page result arrives.
        initViews();
        initAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unregister(this);
        if (sessionManager != null) {
            sessionManager.removeListener(this);
            sessionManager = null;
        }
        if (messages != null) {
            messages.clear();
            messages = null;
        }
        if (focusDialog != null) {
            focusDialog.dismiss();
            focusDialog = null;
        }
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }

    }

    private void initAdapter() {
        messages = new ArrayList<MessageItem>();
        adapter = new SessionCommentAdapter(this, messages, this);
        adapter.setListener(this);
        listView = (ListView) findViewById(R.id.listview);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        sessionManager = SessionManager.getInstance(getApplicationContext());
        sessionManager.addListener(this);
        // Id 0 asks for the first page; later pages pass the last loaded id from onActionDone.
        sessionManager.requestFansPage(0);
    }

    private void initViews() {
        emptyView = (NoDataView2) findViewById(R.id.empty);
        emptyView.setNoDataText(R.string.no_msg);
    }

    @Override
    public void onActionDone() {
        int lastId = 0;
        if (messages != null) {
            int count = messages.size();
            if (count != 0) {
                lastId = messages.get(count - 1).mId;
            }
        }
        sessionManager.requestFansPage(lastId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped follower's user space keyed by the row's uid, launched through
        // ActivityUtil.
        Intent intent = new Intent(this, UserSpaceActivity.class);
        intent.putExtra("extra_uid", messages.get(position).mUid);
        ActivityUtil.startActivityWithFlags(this, intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (menuDialog == null) {
            menuDialog = new ConfirmDialog(this);
            menuDialog.setTextSize(17);
            menuDialog.setTitle(R.string.tip_hsing);
            menuDialog.setContentResource(R.string.delete_sure);
            menuDialog.setNegativeButton(getString(R.string.no), new FansCancelListener(this));
        }
        // The positive button is replaced on every long press, so FansDeleteListener gets the
        // position of the row just pressed.
        menuDialog.setPositiveButton(getString(R.string.yes), new FansDeleteListener(this, position));
        menuDialog.show();
        // Returning true consumes the long press, so onItemClick does not also open the user
        // space.
        return true;
    }


    @Override
    public void onFansLoaded(ArrayList<MessageItem> fans) {
        // A non-empty page is appended and hides the empty view; an empty page leaves the existing
        // rows as they are.
        if (!fans.isEmpty()) {
            emptyView.setVisibility(View.INVISIBLE);
            messages.addAll(fans);
            adapter.notifyDataSetChanged();
        }
        // The empty view is shown when nothing has loaded, including when the very first page
        // comes back empty.
        if (messages.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Only a page of exactly 20 sets hasMore, an empty page clears it, and sizes 1 to 19 keep
        // the previous value.
        int size = fans.size();
        if (size > 0 || size >= 20) {
            if (size == 20) {
                adapter.setHasMore(true);
            }
        } else {
            adapter.setHasMore(false);
        }
        size = messages.size();
        // With 8 rows loaded in total the load-more row is hidden; from 20 rows up it is shown.
        adapter.setLoadMoreHidden((size < 20 && size >= 0) ? true : false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPositionChanged(int viewId, int position) {
        // Handles the row's follow control without checking viewId. A user who is already followed
        // gets a confirmation before unfollowing; anyone else is followed at once with request id
        // 3301.
        MessageItem tmp = messages.get(position);
        if (RelationManager.getInstance().isFocused(tmp.mUid)) {
            if (focusDialog == null) {
                focusDialog = new ConfirmDialog(this);
                focusDialog.setTextSize(17);
                focusDialog.setTitle(R.string.cancel_focus);
                focusDialog.setContentResource(R.string.is_cancel_focus);
                focusDialog.setNegativeButton(getString(R.string.no), new FansCloseListener(this));
            }
            // The positive button is rebuilt every time, so FansUnfocusListener gets the current
            // row's item rather than an earlier one.
            focusDialog.setPositiveButton(getString(R.string.yes), new FansUnfocusListener(this, tmp));
            focusDialog.show();
        } else {
            RelationManager.getInstance().focus(tmp.mUid, 3301);
        }

    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent event) {
        // Each registered event only redraws the list; no rows are added or removed here.
        switch (event.requestId) {
            case 3301:
            case 3302: {
                adapter.notifyDataSetChanged();
            }
            break;
            case 3103: {
                adapter.notifyDataSetChanged();
            }
            break;
            case 3203: {
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    public void onFansDeleted(MessageItem fan) {
        // Removes the first element equal to fan.
        messages.remove(fan);
        adapter.notifyDataSetChanged();
        // Once the last row is removed, the empty view is shown again.
        if (messages.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These SessionListener callbacks are not used on this screen.
     */
    @Override
    public void onMarkedRead() {

    }

    @Override
    public void onNoticeDeleted(MessageItem msg) {

    }

    @Override
    public void onNoticesLoaded(ArrayList<MessageItem> notices) {

    }

    @Override
    public void onSessionsLoaded(ArrayList<SessionItem> sessions) {

    }

    @Override
    public void onCommentsLoaded(ArrayList<MessageItem> comments) {

    }

    @Override
    public void onGiftsLoaded(ArrayList<MessageItem> gifts) {
    }

    @Override
    public void onSessionSummaryLoaded(ArrayList<SessionItem> count) {

    }

    @Override
    public void onSessionDeleted(SessionItem session) {
    }

    @Override
    public void onCommentDeleted(MessageItem msg) {

    }

    @Override
    public void onGiftDeleted(MessageItem gift) {

    }

    @Override
    public void onSessionUpdated(SessionItem session) {

    }

}
