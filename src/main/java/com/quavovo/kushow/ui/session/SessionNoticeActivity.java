/*
 * Shows one chat session's notice messages, under the praise title, as a paged list. onCreate
 * resets the session's unread count, finds the empty view, then wires the list and registers with
 * the single SessionManager instance before asking for the first notice page. The manager's
 * onNoticesLoaded appends each page and sets the adapter's load-more state, and the adapter's
 * load-more action calls onActionDone for the next page. Row taps open the sender's space, the
 * action area opens the video, and a long press opens a delete confirmation whose result arrives
 * through onNoticeDeleted.
 */
package com.quavovo.kushow.ui.session;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.db.ChatSessionDb;
import com.quavovo.kushow.model.MessageItem;
import com.quavovo.kushow.model.SessionItem;
import com.quavovo.kushow.ui.activity.WorkDetailActivity;
import com.quavovo.kushow.ui.adapter.MessageCommentAdapter;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

public class SessionNoticeActivity extends BasicActivity 
		implements OnItemClickListener, OnItemLongClickListener, 
		PositionCallback, ActionListener, SessionManager.SessionListener {
	
	private NoDataView2 emptyView;
    private int sessionId;
    SessionManager sessionManager;
    
	private ListView listView;
	private MessageCommentAdapter adapter;
	ArrayList<MessageItem> messages;
	private ConfirmDialog dialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_notice);
		TitleBarHelper.setup(getToolbar(), this, R.string.praise, backClickListener);
		// With no extra the session id is 0, and that id's unread count is what gets cleared.
		sessionId = getIntent().getIntExtra("extra_session_id", 0);
        ChatSessionDb.getInstance(getApplicationContext()).setUnreadCount(sessionId, 0);
        initViews();
        // emptyView must exist before initList, since the first page can arrive through
        // onNoticesLoaded, which uses it.
        initList();
	}
	
	private void initList() {
		messages = new ArrayList<MessageItem>();
		adapter = new MessageCommentAdapter(this, messages, this, 1);
		// The adapter reports its load-more action to this activity, which answers in
		// onActionDone.
		adapter.setListener(this);
		listView = (ListView) findViewById(R.id.listview);
		listView.setDivider(null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
	    sessionManager = SessionManager.getInstance(getApplicationContext());
	    sessionManager.addListener(this);
        // Offset 0 requests the first page of notices.
        sessionManager.requestNoticePage(0);
	}

	private void initViews() {
		emptyView = (NoDataView2) findViewById(R.id.empty);
		emptyView.setNoDataText(R.string.no_praise);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(sessionManager != null){
			// The manager keeps its listeners, so this one is removed before messages is nulled,
			// keeping callbacks off the destroyed screen.
			sessionManager.removeListener(this);
			sessionManager = null;
		}
		if(messages != null){
			messages.clear();
			messages = null;
		}
	}

	@Override
	public void onPositionChanged(int type, int position) {
		switch (type) {
		// Only the row's action area opens the video detail for that row's mVideoId; any other
		// view id does nothing.
		case R.id.msg_list_item_action_layout:
			Intent intent = new Intent(this, WorkDetailActivity.class);
			intent.putExtra("video_id", messages.get(position).mVideoId);
			startActivity(intent);

			break;

		default:
			break;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap elsewhere on the row opens the sender's user space by mUid.
		openUserSpace(messages.get(position).mUid);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Built once, the dialog only gets a fresh positive listener per long press, bound to the
		// pressed position. Returning true keeps the long press from also counting as a tap.
		if (dialog == null) {
			dialog = new ConfirmDialog(this);
			dialog.setTextSize(17);
			dialog.setTitle(R.string.tip_hsing);
			dialog.setContentResource(R.string.delete_sure);
			dialog.setNegativeButton(getString(R.string.no), new NoticeCancelListener(this));
		}
		dialog.setPositiveButton(getString(R.string.yes), new NoticeDeleteListener(this, position));
		dialog.show();
		return true;
	}

	@Override
	public void onNoticeDeleted(MessageItem message) {
		// remove(Object) drops the item that equals the reported one, and an emptied list brings
		// back the no-data view.
		messages.remove(message);
		adapter.notifyDataSetChanged();
		if(messages.size() == 0){
			emptyView.showNoData();
		}
	}
	
	
	
	@Override
	public void onNoticesLoaded(ArrayList<MessageItem> messages) {
		// The parameter shadows the field, so an empty page adds nothing and leaves the current
		// rows visible.
		if (!messages.isEmpty()) {
			emptyView.setVisibility(View.INVISIBLE);
			this.messages.addAll(messages);
			adapter.notifyDataSetChanged();
		}
		if(this.messages.isEmpty()){
			emptyView.showNoData();
		}
		int count = messages.size();
        // Exactly 20 items set hasMore and fewer clear it, e.g. a page of 7 ends paging; a larger
        // page leaves the flag unchanged.
        if(count < 20) {
            adapter.setHasMore(false);
        }else if (count == 20) {
            adapter.setHasMore(true);
        }
        int total = this.messages.size();
        // Load-more is hidden until at least 20 rows are listed, e.g. 7 rows hide it and 20 show
        // it.
        adapter.setLoadMoreHidden(total < 20 && total >= 0);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Notice events are the only ones handled here; the other listener callbacks do nothing.
	 */
	@Override
	public void onSessionsLoaded(ArrayList<SessionItem> sessions) {
		
		
	}

	@Override
	public void onCommentsLoaded(ArrayList<MessageItem> messages) {
		
		
	}

	@Override
	public void onGiftsLoaded(ArrayList<MessageItem> messages) {
		
		
	}

	@Override
	public void onCommentDeleted(MessageItem message) {
		
		
	}
	
	@Override
	public void onGiftDeleted(MessageItem message) {
		
		
	}
	
	@Override
	public void onSessionUpdated(SessionItem currentSession) {
		
	}

	@Override
	public void onFansLoaded(ArrayList<MessageItem> messages) {
		
	}

	@Override
	public void onFansDeleted(MessageItem item) {
		
	}

	@Override
	public void onSessionSummaryLoaded(ArrayList<SessionItem> messages) {
		
		
	}

	@Override
	public void onMarkedRead() {
		
	}
	
	
	// loads the next page, starting after the last message shown
	@Override
	public void onActionDone() {
		// The cursor is the last shown message's id, e.g. last id 88 calls requestNoticePage(88);
		// with no rows it stays 0, as on the first request.
		int after  = 0;
		if (messages != null ) {
			int size = messages.size();
			if (size != 0) {
				after = messages.get(size -1 ).mId;
			}
		}
		sessionManager.requestNoticePage(after);
	}

	@Override
	public void onSessionDeleted(SessionItem message) {
		
	}
}
