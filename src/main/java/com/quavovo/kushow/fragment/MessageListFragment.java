/*
 * Shows one list of chat sessions, chosen by listType: 0 loads the full session list, any other
 * value loads the session summary. Data comes from the shared SessionManager singleton, registered
 * in initData and released in onDestroyView. onResume requests the list matching listType, and the
 * load callback for that type refills the adapter's backing list and marks the shown sessions
 * read. Taps open a screen picked by session type. Long taps on deletable sessions open a confirm
 * dialog whose yes button is handled by ConfirmDeleteDialogListener, which reads listType and
 * sessionManager directly.
 */
package com.quavovo.kushow.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.PrivateChatActivity;
import com.quavovo.kushow.db.ChatSessionDb;
import com.quavovo.kushow.model.MessageItem;
import com.quavovo.kushow.model.SessionItem;
import com.quavovo.kushow.ui.session.SessionCommentActivity;
import com.quavovo.kushow.ui.session.SessionFansActivity;
import com.quavovo.kushow.ui.session.SessionGiftActivity;
import com.quavovo.kushow.ui.session.SessionHiActivity;
import com.quavovo.kushow.ui.session.SessionItemAdapter;
import com.quavovo.kushow.ui.session.SessionManager;
import com.quavovo.kushow.ui.session.SessionNoticeActivity;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.MessageNotifier;
import com.quavovo.kushow.util.SessionItemComparator;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;
import java.util.Collections;

public class MessageListFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        SessionManager.SessionListener {

    private PullToRefreshListView pullRefreshListView;

    private ListView listView;

    private ConfirmDialog deleteDialog;

    private NoDataView2 emptyView;

    /**
     * The same instance the adapter holds; callbacks clear and refill it in place, so the adapter
     * always sees the current data.
     */
    private ArrayList<SessionItem> sessions;

    private SessionItemAdapter sessionAdapter;

    private SessionItemComparator sessionComparator = new SessionItemComparator();

    /**
     * Package-visible because ConfirmDeleteDialogListener reads it.
     */
    int listType = 0;

    /**
     * From the host activity's extra_session_id, 0 if absent; onPause stores the database's last
     * id as this session's read position.
     */
    private int sessionId;

    /**
     * Package-visible for ConfirmDeleteDialogListener; null between onDestroyView and the next
     * initData.
     */
    SessionManager sessionManager;

    /**
     * The framework re-creates fragments through the no-arg constructor and then hands back the
     * saved arguments, which restore listType in onActivityCreated.
     */
    public MessageListFragment() {
        this(0);

    }

    /**
     * listType is also put into the arguments, so it is kept across re-creation.
     */
    @SuppressLint("ValidFragment")
    public MessageListFragment(int type) {
        this.listType = type;
        Bundle args = new Bundle();
        args.putInt("list_type", type);
        setArguments(args);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.fragment_msg_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listType = getArguments().getInt("list_type");
        initViews();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed before the view goes so the dialog does not outlive it; its listeners use
        // sessionManager, which is nulled just below.
        if(deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        // 注销sessionManager监听器
        sessionManager.removeListener(this);
        // onActivityCreated runs again before onResume when the view is rebuilt, so initData
        // assigns a fresh reference before any request.
        sessionManager = null;

    }

    @Override
    public void onResume() {
        super.onResume();
        // 加载消息列表的数据
        if (listType == 0) {
            sessionManager.requestSessionList();
        } else {
            sessionManager.requestSessionSummary();
        }
        // While this list is on screen the message notification is removed.
        MessageNotifier.cancelNotification(MessageNotifier.messageNotifyId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the newest id in the chat session database as last read for sessionId, so leaving
        // the screen marks everything up to that id as read.
        int lastId = ChatSessionDb.getInstance(getActivity().getApplicationContext()).getLastId();
        ChatSessionDb.getInstance(getActivity().getApplicationContext()).updateLastRead(sessionId, lastId);
    }

    private void initViews() {
        pullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.listview);
        emptyView = (NoDataView2) getView().findViewById(R.id.empty);
        emptyView.setNoDataText(R.string.no_msg);
        emptyView.showNoData();
        // The list shows the no-message view by itself whenever the adapter is empty.
        pullRefreshListView.setEmptyView(emptyView);
        listView = pullRefreshListView.getRefreshableView();
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    private void initData() {
        sessionId = getActivity().getIntent().getIntExtra("extra_session_id", 0);
        sessions = new ArrayList<SessionItem>();
        sessionAdapter = new SessionItemAdapter(getActivity(), sessions);
        listView.setAdapter(sessionAdapter);
        sessionManager = SessionManager.getInstance(getActivity().getApplicationContext());
        sessionManager.addListener(this);
    }

    /**
     * Collects the mUid of every shown session, duplicates kept, and asks the manager to mark them
     * read; onMarkedRead redraws the rows when it arrives.
     */
    private void reportSessionIds() {
        ArrayList<Integer> sessionUids = new ArrayList<Integer>();
        for (SessionItem item : sessions) {
            sessionUids.add(item.mUid);
        }
        sessionManager.markRead(sessionUids);
    }

    @Override
    public void onSessionsLoaded(ArrayList<SessionItem> sessionItems) {
        // The type check makes a listType 1 fragment ignore full-list results; only this list is
        // sorted, while the summary keeps the order it arrives in.
        if (sessionItems != null && listType == 0) {
            Collections.sort(sessionItems, sessionComparator);
            sessions.clear();
            sessions.addAll(sessionItems);
            sessionAdapter.notifyDataSetChanged();
            reportSessionIds();
        }
    }

    @Override
    public void onSessionSummaryLoaded(ArrayList<SessionItem> sessionItems) {
        if (sessionItems != null && listType == 1) {
            sessions.clear();
            sessions.addAll(sessionItems);
            sessionAdapter.notifyDataSetChanged();
            reportSessionIds();
        }
    }

    @Override
    public void onMarkedRead() {
        // The callback is asynchronous, so it is ignored once the fragment has lost its activity.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        if (sessionAdapter != null) {
            sessionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions count list headers, so they are shifted to indices into sessions, e.g. with
        // one header, position 1 becomes index 0.
        SessionItem item = sessions.get(position - ((ListView) parent).getHeaderViewsCount());
        Intent intent = null;
        // Types 98, 99, 101, 102 and 103 open their own screens; any other type opens a private
        // chat with that session's uid.
        switch (item.mType) {
            case 102:// 评论
                intent = new Intent(getActivity(), SessionCommentActivity.class);
                break;
            case 101:// 礼物
                intent = new Intent(getActivity(), SessionGiftActivity.class);
                break;
            case 98:// 粉丝
                intent = new Intent(getActivity(), SessionFansActivity.class);
                break;
            case 103:// 系统消息
                intent = new Intent(getActivity(), SessionNoticeActivity.class);
                break;
            case 99: // 打招呼
                intent = new Intent(getActivity(), SessionHiActivity.class);
                break;
            default:
                intent = new Intent(getActivity(), PrivateChatActivity.class);
                intent.putExtra("opposite_uid", item.mUid);
                break;
        }
        // Every branch sets intent, so it is never null here.
        intent.putExtra("extra_session_id", item.mId);
        ActivityUtil.startActivityWithFlags(getActivity(), intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        SessionItem item = sessions.get(position - ((ListView) parent).getHeaderViewsCount());
        // Types 102, 101 and 103 get no delete dialog; other types do. True is returned in every
        // case, so the long press is consumed and no click follows it.
        if (item.mType != 102
                && item.mType != 101
                && item.mType != 103) {
            // The dialog is built once and reused; the negative listener is fixed, while the
            // positive one is replaced on each long press so it holds the item just pressed.
            if (deleteDialog == null) {
                deleteDialog = new ConfirmDialog(getActivity());
                deleteDialog.setTextSize(17);
                deleteDialog.setTitle(R.string.tip_hsing);
                deleteDialog.setContentResource(R.string.confirm_delete_this_msg);
                deleteDialog.setNegativeButton(getString(R.string.no), new DeleteSessionCancelListener(this));
            }
            deleteDialog.setPositiveButton(getString(R.string.yes), new ConfirmDeleteDialogListener(this, item));
            deleteDialog.show();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Any click routed here reloads the full session list, whatever listType is.
        sessionManager.requestSessionList();
    }

    @Override
    public void onFansDeleted(MessageItem messageItem) {

    }

    @Override
    public void onSessionDeleted(SessionItem item) {
        // Deletion callbacks reload the full list, while onSessionUpdated reloads the summary
        // instead.
        sessionManager.requestSessionList();
    }

    @Override
    public void onSessionUpdated(SessionItem item) {
        // A confirmed delete from ConfirmDeleteDialogListener goes through postSessionUpdate, so
        // this summary reload is what follows it.
        sessionManager.requestSessionSummary();
    }

    @Override
    public void onFansLoaded(ArrayList<MessageItem> list) {
    }

    @Override
    public void onNoticeDeleted(MessageItem messageItem) {
        sessionManager.requestSessionList();
    }

    @Override
    public void onGiftDeleted(MessageItem messageItem) {
        sessionManager.requestSessionList();
    }

    @Override
    public void onCommentDeleted(MessageItem messageItem) {
        sessionManager.requestSessionList();
    }

    @Override
    public void onCommentsLoaded(ArrayList<MessageItem> list) {

    }

    @Override
    public void onGiftsLoaded(ArrayList<MessageItem> list) {

    }

    @Override
    public void onNoticesLoaded(ArrayList<MessageItem> list) {

    }

}
