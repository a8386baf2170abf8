/*
 * Shows the comments received in one chat session and lets the user reply to them or delete them.
 * onCreate clears the session's unread count, subscribes to CommentManager and builds the views.
 * initAdapter then subscribes to the shared SessionManager and requests the first page with id 0.
 * Each page arrives in onCommentsLoaded and is appended to messages, and onActionDone asks for the
 * next page after the last loaded id. Tapping a row's answer control stores answerIndex and opens
 * the input with a reply hint; onSend later posts the typed text against that same message, and
 * onCommentPosted closes the spinner that sendComment opened.
 */
package com.quavovo.kushow.ui.session;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.api.CommentManager;
import com.quavovo.kushow.api.CommentManager.CommentListener;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.db.ChatSessionDb;
import com.quavovo.kushow.model.FriendsSongCommentItem;
import com.quavovo.kushow.model.MessageItem;
import com.quavovo.kushow.model.SessionItem;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.ui.activity.WorkDetailActivity;
import com.quavovo.kushow.ui.adapter.MessageCommentAdapter;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.ChatInputLayout;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.InterceptRelativeLayout;
import com.quavovo.kushow.views.ListDialogs.ListDialogItem;
import com.quavovo.kushow.views.SpinnerDialog;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

public class SessionCommentActivity extends BasicActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, PositionCallback, ActionListener, CommentListener, SessionManager.SessionListener
        , ChatInputLayout.ChatInputListener, InterceptRelativeLayout.InterceptListener {

    /**
     * Loaded comment rows in display order. The adapter is built over this list and is notified
     * after each change; the list is set to null in onDestroy.
     */
    ArrayList<MessageItem> messages;
    private MessageCommentAdapter adapter;
    private Dialog menuDialog;
    private ConfirmDialog longPressDialog;
    private int sessionId;
    private ListView listView;
    private NoDataView2 emptyView;
    private ArrayList<ListDialogItem> menuItems;
    private CommentMenuClickListener menuClickListener;
    private SpinnerDialog loadingDialog;
    /**
     * Position in messages of the comment being replied to. onPositionChanged sets it and onSend
     * reads it again, so until a row's answer control is tapped it keeps its default 0, the first
     * row.
     */
    private int answerIndex;
    private ChatInputLayout chatInput;
    private InterceptRelativeLayout chatInterceptLayout;

    /**
     * Obtained in initAdapter and cleared in onDestroy; onActionDone fetches it again if it is
     * null.
     */
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_comment);
        TitleBarHelper.setup(getToolbar(), this, R.string.comment, backClickListener);
        // A missing extra gives session id 0, and that id's unread count is what gets cleared
        // below.
        sessionId = getIntent().getIntExtra("extra_session_id", 0);
        // Opening the screen marks the session as read by setting its unread count to 0 through
        // ChatSessionDb.
        ChatSessionDb.getInstance(getApplicationContext()).setUnreadCount(sessionId, 0);
        CommentManager.getInstance().addListener(this);
        // initViews must run first because initAdapter attaches the adapter and listeners to the
        // listView it finds.
        initViews();
        initAdapter();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing from both managers before releasing the list and dialogs keeps later
        // callbacks from reaching a torn-down activity.
        CommentManager.getInstance().removeListener(this);
        if (sessionManager != null) {
            sessionManager.removeListener(this);
            sessionManager = null;
        }
        if (messages != null) {
            messages.clear();
            messages = null;
        }
        if (menuItems != null) {
            menuItems.clear();
            menuItems = null;
        }
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void initAdapter() {
        loadingDialog = new SpinnerDialog(this);
        messages = new ArrayList<MessageItem>();
        adapter = new MessageCommentAdapter(this, messages, this, 2);
        // The activity is handed to the adapter both in the constructor and as its listener, so
        // row actions and load-more requests call back into it.
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);

        sessionManager = SessionManager.getInstance(getApplicationContext());
        sessionManager.addListener(this);
        // Id 0 asks for the first page; later requests pass the id of the last loaded comment
        // instead (see onActionDone).
        sessionManager.requestCommentPage(0);

        // Entry order is significant: CommentMenuClickListener switches on these positions as
        // reply, go to song, delete and cancel.
        menuItems = new ArrayList<ListDialogItem>();
        menuItems.add(new ListDialogItem(getString(R.string.friends_song_comment_layout_answer), false, 0));
        menuItems.add(new ListDialogItem(getString(R.string.to_song_page), false, 0));
        menuItems.add(new ListDialogItem(getString(R.string.delete), false, 1));
        menuItems.add(new ListDialogItem(getString(R.string.cancel), false, 0));
        menuClickListener = new CommentMenuClickListener();
    }

    private void initViews() {
        chatInput = (ChatInputLayout) findViewById(R.id.chat_bottombar);
        chatInput.setChatCallback(this);
        listView = (ListView) findViewById(R.id.listview);
        emptyView = (NoDataView2) findViewById(R.id.empty);
        emptyView.setNoDataText(R.string.no_comment);
        chatInterceptLayout = (InterceptRelativeLayout) findViewById(R.id.intercept_main_layout);
        // This activity becomes the watcher of the chat input; its intercept callback closes the
        // input and returns true.
        chatInterceptLayout.setWatcher(this);
        chatInterceptLayout.setWatchView(this.chatInput);
    }


    @Override
    public void onActionDone() {
        int lastId = 0;
        if (messages != null) {
            int count = messages.size();
            if (count >= 1) {
                lastId = messages.get(count - 1).mId;
            }
        }
        // The manager is cleared in onDestroy, so it is fetched again here instead of being used
        // while null.
        if (sessionManager == null) {
            sessionManager = SessionManager.getInstance(getApplicationContext());
        }
        sessionManager.requestCommentPage(lastId);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row tap opens the commenter's user space through the inherited openUserSpace, keyed by
        // the row's uid.
        openUserSpace(messages.get(position).mUid);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The confirm dialog is built once and reused. Only its positive button is replaced on
        // each long press, so the delete listener carries the position that was just pressed.
        if (longPressDialog == null) {
            longPressDialog = new ConfirmDialog(this);
            longPressDialog.setTextSize(17);
            longPressDialog.setTitle(R.string.tip_hsing);
            longPressDialog.setContentResource(R.string.confirm_delete_this_msg);
            longPressDialog.setNegativeButton(getString(R.string.no), new CommentCancelListener(this));
        }
        longPressDialog.setPositiveButton(getString(R.string.yes), new CommentDeleteListener(this, position));
        longPressDialog.show();
        // Returning true consumes the long press, so the row's click listener does not also fire.
        return true;
    }

    @Override
    public void onCommentPosted(boolean success, int position) {
        // The spinner shown by sendComment is closed whether or not the post succeeded; a failure
        // shows no message.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (success) {
            MessageToast.showResource(this, R.string.friends_song_operator_comment_success);
        }
    }

    @Override
    public void onCommentDeleted(boolean success, int position) {
    }

    @Override
    public void onCommentsLoaded(boolean success, int pager, ArrayList<FriendsSongCommentItem> comments) {
    }

    /**
     * Appends one page to messages, then updates the empty view and the adapter's load-more state.
     */
    @Override
    public void onCommentsLoaded(ArrayList<MessageItem> comments) {
        // An empty page leaves the existing rows untouched. The empty view is shown only when no
        // rows have loaded at all.
        if (!comments.isEmpty()) {
            emptyView.setVisibility(View.INVISIBLE);
            messages.addAll(comments);
        }
        if (messages.isEmpty()) {
            emptyView.showNoData();
        }
        // Only a full page counts as possibly having more: a size of 20 sets hasMore, sizes 1 to
        // 19 leave the previous value, and 0 clears it.
        int size = comments.size();
        if (size > 0 || size >= 20) {
            if (size == 20) {
                adapter.setHasMore(true);
            }
        } else {
            adapter.setHasMore(false);
        }
        // The load-more row is hidden while fewer than 20 rows are loaded in total. For example,
        // it is hidden after a first page of 12 rows and shown once 20 are loaded.
        size = messages.size();
        adapter.setLoadMoreHidden((size < 20 && size >= 0) ? true : false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the first row equal to msg, redraws the list, and shows the empty view once the last
     * row is gone.
     */
    @Override
    public void onCommentDeleted(MessageItem msg) {
        messages.remove(msg);
        adapter.notifyDataSetChanged();
        if (messages.isEmpty()) {
            emptyView.showNoData();
        }

    }

    /**
     * The remaining SessionListener callbacks are not used on this screen and do nothing.
     */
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
    public void onSessionSummaryLoaded(ArrayList<SessionItem> count) {

    }

    @Override
    public void onGiftsLoaded(ArrayList<MessageItem> gifts) {
    }

    @Override
    public void onSessionDeleted(SessionItem session) {
    }

    @Override
    public void onGiftDeleted(MessageItem gift) {

    }

    @Override
    public void onSessionUpdated(SessionItem session) {

    }

    @Override
    public void onFansLoaded(ArrayList<MessageItem> fans) {

    }

    @Override
    public void onFansDeleted(MessageItem fan) {

    }

    @Override
    public void onMarkedRead() {

    }

    /**
     * Row controls report here by view id. The answer control picks the reply target, and the
     * action area opens the work's detail page for the row's video id.
     */
    @Override
    public void onPositionChanged(int viewId, int position) {
        switch (viewId) {
            case R.id.msg_list_item_answer: {
                answerIndex = position;
                // The bounds check skips setting a reply target when the position is past the end
                // of the loaded rows.
                if (messages != null && messages.size() > answerIndex) {
                    setReplyTarget(messages.get(answerIndex));
                }
            }
            break;
            case R.id.msg_list_item_action_layout: {
                Intent intent = new Intent(this, WorkDetailActivity.class);
                intent.putExtra("video_id", messages.get(position).mVideoId);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Acts on the comment at answerIndex according to the menu position, following the order of
     * menuItems: 0 replies, 1 does nothing here, 2 deletes through SessionManager, and 3 only
     * closes the menu.
     */
    private final class CommentMenuClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
            switch (which) {
                case 0:
                    // 回复
                    setReplyTarget(messages.get(answerIndex));
                    break;
                case 1:
                    break;
                case 2:
                    // 删除
                    sessionManager.deleteComment(messages.get(answerIndex));

                    break;
            }
            menuDialog.cancel();
        }
    }

    /**
     * Posts the text typed in the input as a reply to message. The VideoItem is built from the
     * message's video fields plus the current user's uid, and the reply also carries the message's
     * author uid, id and comment text.
     */
    private void sendComment(MessageItem message) {
        // When offline only a toast is shown; the spinner is not started and the typed text stays
        // in the input.
        if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), R.string.net_is_invalid_tip, Toast.LENGTH_SHORT).show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            String text = chatInput.editItem.getEditText().getText().toString();
            VideoItem video = new VideoItem();
            video.setUid(HSingApplication.getInstance().getUid());
            video.setId(message.mVideoId);
            video.setDesc(message.mDesc);
            video.setCover_img(message.mCoverImg);
            // The result arrives in onCommentPosted, which closes the spinner opened above.
            CommentManager.getInstance().postComment(video, message.mUid, message.mId, message.mComment, text);
        }
    }

    private void setReplyTarget(MessageItem message) {
        if (message.mName != null) {
            chatInput.editItem.getEditText().setHint(getString(R.string.friends_song_comment_layout_answer) + " @" +
                    message.mName + ":");
        } else {
            chatInput.editItem.getEditText().setHint(R.string.comment_hint);
        }
        chatInput.showInput(true, false);
    }


    @Override
    public void onSend(String msg) {
        // The msg argument is not used, because sendComment reads the text straight from the input
        // field; the reply target is whatever row answerIndex points to.
        sendComment(messages.get(answerIndex));
        // The input is closed through intercept, so sending and the intercept layout close it the
        // same way.
        intercept();
    }

    /**
     * Closes the chat input and reports the event as handled by returning true.
     */
    @Override
    public boolean intercept() {
        chatInput.close();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (chatInput.emojiLayout.getVisibility() == View.VISIBLE) {
            chatInput.emojiLayout.setVisibility(View.GONE);
        } else if (chatInput.getVisibility() == View.VISIBLE) {
            intercept();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onInputTouched() {

    }

}
