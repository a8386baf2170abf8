/*
 * Shows a one-to-one chat with the peer named by the intent extras, backed by an in-memory message
 * list that the RecyclerView adapter renders. History is requested asynchronously under id 6004,
 * and older pages under 6005 with syncTimestamp as the cursor. Results come back through
 * EventDispatcher into onEvent, which routes each id to a handler. Incoming messages and send
 * results from the native IM dispatcher are not applied directly: they are reposted as events 6002
 * and 6003 and handled in onEvent as well. The copy/delete menu and the resend dialog act on list
 * positions recorded when a bubble was pressed.
 */
package com.quavovo.kushow.activity;

import JNI.pack.ProtoInterface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.adapter.PrivateChatAdapter;
import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.db.ChatSessionDb;
import com.quavovo.kushow.db.IMMessageDao;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.EventDispatcher.ResponseEvent;
import com.quavovo.kushow.event.IMMessageListener;
import com.quavovo.kushow.event.SendResultListener;
import com.quavovo.kushow.model.IMMessage;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.ui.activity.WorkDetailActivity;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.IMMessageManager;
import com.quavovo.kushow.util.TimeFormatter;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.views.ChatInputLayout;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.CustomDialog;
import com.quavovo.kushow.views.ListDialogs;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.ThemedDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for refresh, menu rows, bubble actions, dialog buttons,
 * dispatcher events, native IM callbacks, user-info lookups and input, so every callback shares
 * the fields below.
 */
public class PrivateChatActivity extends BasicActivity implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, PrivateChatAdapter.OnMessageActionListener, Callbacks.OnSelectListener,
        EventDispatcher.EventCallback, IMMessageListener, SendResultListener, UserInfoCache.UserInfoCallback,
        ChatInputLayout.ChatInputListener {

    private static final String TAG = PrivateChatActivity.class.getSimpleName();

    private RecyclerView chatRecyclerView;  //聊天内容滚动部分
    private LinearLayoutManager layoutManager;  //聊天内容布局管理，线性，适用于ChatRecycleView控件
    private PrivateChatAdapter messageAdapter;  //聊天内容适配器
    private ChatInputLayout inputLayout;    //输入布局

    /**
     * The same list instance is handed to the adapter, so every add, remove or clear here must be
     * followed by a notify call. It holds both real messages and synthetic time-separator entries.
     */
    private ArrayList<IMMessage> messages;

    /**
     * These three are refreshed on every scroll and in scrollIfNeeded; handleRefreshResult reads
     * firstVisiblePosition to keep the view near where it was.
     */
    private int firstVisiblePosition;
    private int itemCount;
    private int visibleItemCount;

    private int oppositeUid;    //对方UID
    private String oppositeNick;    //对方昵称
    private UserInfo oppositeUser;

    /**
     * Created only in initPeer's valid-peer branch, together with scrollToBottomTask.
     */
    private Handler scrollHandler;   //在主线程中延时执行滚动

    private ScrollToBottomTask scrollToBottomTask;

    private ThemedDialog messageMenu;
    /**
     * selectedPosition and resendPosition hold the adapter position captured when a dialog opens.
     * The dialog callbacks later index messages with them, so an out-of-range index is caught
     * there.
     */
    private int selectedPosition;   //被选中项
    private ConfirmDialog resendDialog;
    private int resendPosition;

    //last synchronized timestamp
    private long syncTimestamp = -1;
    /**
     * Used only in onPause, to zero this session's unread count.
     */
    private int sessionId;  //对应某人聊天的索引
    /**
     * Lets initPeer set the title once, from the nick extra or else from cached user info;
     * onResult ignores it and always resets the title.
     */
    private boolean titleSet = false;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True for any scroll state other than idle; while set, scrollIfNeeded does no automatic
     * scrolling.
     */
    private boolean scrolling = false;
    /**
     * Prevents a second older-page load while one is pending; cleared in handleRefreshResult.
     */
    private boolean refreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_chat);
        initViews();
        // The ids cover the load request ids and the events this activity reposts itself, so it
        // receives its own 6002 and 6003 posts. Registration happens before the history load at
        // the end of onCreate.
        EventDispatcher.getInstance().register(this, new int[]{6001, 6002, 6003, 6004, 6005});
        // If initPeer calls finish() for a missing uid, onCreate still goes on to build the
        // dialogs and start the load.
        initPeer();
        initDialogs();
        // The first load uses the initial syncTimestamp of -1 and a false flag, while onRefresh
        // passes true.
        IMMessageManager.loadMessagesAsync(6004, oppositeUid, syncTimestamp, false);
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.green_3c);
        // The spinner starts at offset 0 and ends 100 px down.
        refreshLayout.setProgressViewOffset(false, 0, 100);
        refreshLayout.setOnRefreshListener(this);
        chatRecyclerView = (RecyclerView) findViewById(R.id.activity_private_chat_recyclerview);
        chatRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.addItemDecoration(new PrivateChatAdapter.SpaceItemDecoration());
        chatRecyclerView.setOnScrollListener(new ChatScrollListener());
        inputLayout = (ChatInputLayout) findViewById(R.id.activity_private_chat_input_layout);
        inputLayout.setChatCallback(this);
        // Input is capped at 140 characters.
        inputLayout.setMaxWords(140);
        inputLayout.setActionType(101);
        messages = new ArrayList<>();
        messageAdapter = new PrivateChatAdapter(messages);
        messageAdapter.setListener(this);
        chatRecyclerView.setAdapter(messageAdapter);
    }

    private void initPeer() {
        Intent intent = getIntent();
        // A missing extra gives 0, which ends the activity with an error toast.
        oppositeUid = intent.getIntExtra("opposite_uid", 0);
        oppositeNick = intent.getStringExtra("opposite_nick");
        sessionId = intent.getIntExtra("extra_session_id", 0);
        if (oppositeUid == 0) {
            MessageToast.showResource(getApplicationContext(), R.string.error);
            finish();
        } else {
            if (oppositeNick != null && !titleSet) {
                TitleBarHelper.setup(getToolbar(), this, oppositeNick, backClickListener);
                titleSet = true;
            }
            // Passing this as callback means a cache miss returns null now and delivers the user
            // later through onResult, which then sets the title and avatar.
            oppositeUser = UserInfoCache.getInstance().getUserInfo(oppositeUid, PrivateChatActivity.this, null);
            if (oppositeUser != null) {
                if (!titleSet) {
                    TitleBarHelper.setup(getToolbar(), PrivateChatActivity.this, oppositeUser.nick, backClickListener);
                    titleSet = true;
                }
                messageAdapter.setPeerInfo(oppositeUser.headImg, oppositeUser.getIdentity_icon());
            }
            scrollHandler = new Handler(Looper.getMainLooper());
            scrollToBottomTask = new ScrollToBottomTask();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_group1, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag=false;
        switch (item.getItemId()) {
            case android.R.id.home:
                flag=true;
                finish();
                break;
            case R.id.menu_chat_group1:
                flag=true;
                openUserSpace(oppositeUid);
                break;
            default:
                flag=super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * The new item is inserted at the last index before the scroll decision, so the layout
     * manager's counts already include it.
     */
    private void appendMessage(IMMessage message) {
        messages.add(message);
        messageAdapter.notifyItemInserted(messages.size() - 1);
        scrollIfNeeded(message.isSent());
    }

    /**
     * Example, own message: firstVisible 10, 8 children, 20 items; 18 < 19, so the view is away
     * from the bottom and a scroll is posted after 300 ms. A peer message in the same state causes
     * no scroll. With firstVisible 12, 20 >= 19, so the view jumps to the end at once. No scroll
     * happens while the user is dragging or flinging.
     */
    public void scrollIfNeeded(boolean self) {
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        itemCount = layoutManager.getItemCount();
        visibleItemCount = layoutManager.getChildCount();

        if (self && (firstVisiblePosition + visibleItemCount) < (itemCount - 1) && !scrolling) {
            scrollHandler.postDelayed(scrollToBottomTask,300);
        } else if ((firstVisiblePosition + visibleItemCount) >= (itemCount - 1) && !scrolling) {
            chatRecyclerView.scrollToPosition(messages.size() - 1);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger going down inside the message list collapses the emoji view, keyboard and
        // panel. The event is still passed on unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            if (DisplayUtil.isPointInView(chatRecyclerView, x, y)) {
                inputLayout.hideExpression();
                inputLayout.hideKeyboard();
                inputLayout.hidePanel();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so messages read while the screen was open do not stay counted as
        // unread.
        ChatSessionDb.getInstance(getApplicationContext()).setUnreadCount(sessionId, 0);
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.getInstance().unregister(this);
        // Removes the listeners that handleHistoryLoaded added. Both dialogs exist here because
        // initDialogs runs in onCreate.
        ProtoInterface.getInstance().getImEventDispatcher().removeImListener(this);
        ProtoInterface.getInstance().getImEventDispatcher().removeSendListener(this);
        messageMenu.dismiss();
        resendDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onSendResult(boolean success, long id, int rid) {
        ResponseEvent event = new ResponseEvent(6003);
        event.data = oppositeUid;
        event.extraInfo = success ? 3 : 6;
        event.extraObject = id;
        EventDispatcher.getInstance().post(event);
    }

    @Override
    public void onSubEvent(int subevent) {
        // no op
    }

    @Override
    public void onMessage(IMMessage msg) {
        if (isFinishing()) {
            return;
        }
        if (msg != null) {
            if (msg.oppositeId == oppositeUid && !msg.isGroupChat()) {  //当前私聊对象的消息
                IMMessageDao.getInstance(getApplicationContext()).markOppositeAsRead(oppositeUid);
                msg.setItemViewType();
                ResponseEvent event = new ResponseEvent(6002);
                event.data = msg.oppositeId;
                event.extraInfo = msg;
                EventDispatcher.getInstance().post(event);  //分发出来
            }
        }
    }

    @Override
    public void onEvent(ResponseEvent event) {
        if (isFinishing()) {
            return;
        }
        switch (event.requestId) {
            case 6004:
                handleHistoryLoaded(event);
                break;
            case 6005:
                handleRefreshResult(event);
                break;
            case 6002:
                handleIncomingMessage(event);
                break;
            case 6003:
                handleStatusUpdate(event);
                break;
        }
    }

    /**
     * Only a load for this peer counts. On success the list is replaced, the cursor saved and the
     * view moved to the last item. The native listeners are added even when the load failed, and
     * only here, so live messages start arriving only after the history step.
     */
    private void handleHistoryLoaded(ResponseEvent event) {
        if ((Integer) event.data == oppositeUid) {
            if (event.success) {
                ArrayList<IMMessage> imMessage = (ArrayList<IMMessage>) event.extraInfo;
                syncTimestamp = (Long) event.extraObject;
                messages.clear();
                messages.addAll(imMessage);
                messageAdapter.notifyDataSetChanged();
                chatRecyclerView.scrollToPosition(imMessage.size() - 1);
            }
            ProtoInterface.getInstance().getImEventDispatcher().addImListener(this);
            ProtoInterface.getInstance().getImEventDispatcher().addSendListener(this);
        }
    }

    private void handleRefreshResult(ResponseEvent event) {
        // The spinner and the refreshing guard are cleared before the uid and success checks, so a
        // failed or foreign result still ends the refresh.
        refreshLayout.setRefreshing(false);
        refreshing = false;
        if ((Integer) event.data == oppositeUid && event.success) {
            ArrayList<IMMessage> imMessage = (ArrayList<IMMessage>) event.extraInfo;
            syncTimestamp = (Long) event.extraObject;
            messages.addAll(0, imMessage);
            messageAdapter.notifyDataSetChanged();
            // The older batch goes in at index 0, shifting existing items down by its size.
            // Example: 20 older messages with firstVisible 5 scrolls to 19 + 3 = 22.
            chatRecyclerView.scrollToPosition(imMessage.size() - 1 + (firstVisiblePosition - 2));
        }
    }

    private void handleIncomingMessage(ResponseEvent event) {
        if ((Integer) event.data == oppositeUid) {
            IMMessage msg = (IMMessage) event.extraInfo;
            // A separator, if needed, is appended before the message so it appears above it.
            addTimeSeparatorIfNeeded(msg.timestamp);
            appendMessage(msg);
        }
    }

    /**
     * add a time separator if there's a large time gap between message and the
     * last message
     */
    private void addTimeSeparatorIfNeeded(long timestamp) {
        boolean addFlag = false;
        int size = messages.size();
        if (size > 0) {
            // 600000 ms is ten minutes. Example: last item at 1,000,000 and new message at
            // 1,600,000 gives a gap of exactly 600000, so a separator is added.
            addFlag = timestamp - messages.get(size - 1).timestamp >= 600000L;
        } else {
            // An empty list always gets a separator before its first appended message.
            addFlag = true;
        }
        if (addFlag) {
            IMMessage message = new IMMessage();
            message.mItemViewType = IMMessage.ITEM_VIEW_TYPE_TIMESTAMP;
            // The separator's body is the message time formatted relative to now, and its view
            // type makes the adapter draw it as a timestamp row.
            message.body = TimeFormatter.formatRelativeSimple(
                    HSingApplication.getInstance(), timestamp);
            appendMessage(message);
        }
    }

    /**
     * A linear search stops at the first item whose _id matches. If none match, for example
     * because the message was deleted, nothing changes.
     */
    private void handleStatusUpdate(ResponseEvent event) {
        if ((Integer) event.data == oppositeUid) {
            int status = (Integer) event.extraInfo;
            long id = (Long) event.extraObject;
            int size = messages.size();
            for (int i = 0; i < size; i++) {
                IMMessage message = messages.get(i);
                if (message._id == id) {
                    message.status = status;
                    messageAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onSend(String out) { //发送
        sendTextMessage(out);
    }

    private void sendTextMessage(String out) {
        // Null or empty text is dropped. Nothing is appended here, and the type 35 used here is
        // the only type that onSelect resends.
        if (!TextUtils.isEmpty(out)) {
            String myNick = UserInfoCache.getInstance().getMyUserInfo().nick;
            JSONObject object = new JSONObject();
            ProtoInterface.getInstance().getImEventDispatcher().sendTextMessage(0, 0, oppositeUid, 35, out, 0L, myNick, object);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe while a page is still loading is ignored; the spinner keeps showing until
        // handleRefreshResult stops it.
        if (!refreshing) {
            refreshing = true;
            IMMessageManager.loadMessagesAsync(6005, oppositeUid, syncTimestamp, true);
        }
    }

    @Override
    public void onInputTouched() {
        // This posts the same delayed bottom-scroll task used for the user's own messages, without
        // checking the current position.
        scrollHandler.postDelayed(scrollToBottomTask,300);
    }

    @Override
    public void onPortraitClick(boolean self) {
        if (self) {
            // The user's own portrait opens the space of the logged-in uid from the application.
            openUserSpace(HSingApplication.getInstance().getUid());
        } else {
            openUserSpace(oppositeUid);
        }
    }

    @Override
    public void onTextBubbleLongClick(View view, int position) {
        // onItemClick reads this index once the user picks a menu row.
        selectedPosition = position;
        messageMenu.show();
    }

    @Override
    public void onShareBubbleClick(View view, int i) {
        // msg.info must be JSON with a video object holding an id. Anything else does nothing, and
        // a stale index or bad JSON is only logged.
        try {
            IMMessage msg = messages.get(i);
            JSONObject jobject = new JSONObject(msg.info);
            if (jobject.has("video")) {
                JSONObject vinfo = jobject.getJSONObject("video");
                if (vinfo.has("id")) {
                    int videoId = vinfo.getInt("id");

                    Intent intent = new Intent(this, WorkDetailActivity.class);
                    intent.putExtra("video_id", videoId);
                    ActivityUtil.startActivityWithFlags(this, intent);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInviteBubbleClick(View view, int i) {
    }

    /**
     * 点击重新发送消息
     */
    @Override
    public void onResendClick(View view, int position) {
        // onSelect reads this index when the OK button is pressed.
        resendPosition = position;
        resendDialog.show();
    }

    private void initDialogs() {
        List<ListDialogs.ListDialogItem> items = new ArrayList<>();
        // The order of these rows gives the positions 0 copy, 1 delete and 2 delete all that
        // onItemClick switches on.
        items.add(new ListDialogs.ListDialogItem(getString(R.string.copy), false, 0));
        items.add(new ListDialogs.ListDialogItem(getString(R.string.delete), false, 0));
        items.add(new ListDialogs.ListDialogItem(getString(R.string.delete_all), false, 1));
        messageMenu = ListDialogs.createListDialog(this, items, this);
        resendDialog = new ConfirmDialog(this);
        resendDialog.setTitle(getString(R.string.tip_hsing));
        resendDialog.setContentResource(R.string.cfm_resend_msg);
        // Both buttons report to onSelect, which acts only on the OK button id.
        resendDialog.setPositiveButton(getString(R.string.yes), this);
        resendDialog.setNegativeButton(getString(R.string.no), this);
    }

    /**
     * 消息菜单点击：复制、删除、删除全部
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (messageMenu != null) {
            messageMenu.dismiss();
        }
        Context app = HSingApplication.getInstance();
        try {
            // selectedPosition may be stale if the list changed while the menu was open; an index
            // out of range is caught and logged.
            IMMessage msg = messages.get(selectedPosition);
            switch (position) {
                case 0:
                    ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(msg.body);
                    Toast.makeText(app, R.string.copied, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // The message is removed from storage, and so is this peer's whole session
                    // record. Then the first list entry with the same _id is removed and the
                    // adapter refreshed.
                    IMMessageDao.getInstance(app).deleteById(msg._id);
                    ChatSessionDb.getInstance(app).deleteSession(msg.oppositeId);
                    int size = messages.size();
                    for (int i = 0; i < size; i++) {
                        if (messages.get(i)._id == msg._id) {
                            messages.remove(i);
                            messageAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
                case 2:
                    // All stored messages for this peer and their session are deleted, and the
                    // list is cleared.
                    IMMessageDao.getInstance(app).deleteByOppositeId(msg.oppositeId);
                    ChatSessionDb.getInstance(app).deleteSession(msg.oppositeId);
                    messages.clear();
                    messageAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * dialog的弹出框选择
     */
    @Override
    public void onSelect(CustomDialog dialog, int resId) {
        // The dialog is dismissed for either button; only OK goes on.
        dialog.dismiss();
        switch (resId) {
            case R.id.rc_dialog_bottom_ok:
                HSingApplication app = HSingApplication.getInstance();
                try {
                    // The failed message is removed from storage and from the list. The entry now
                    // just before it is also removed if its type is 0. Only a type 35 message is
                    // sent again, as a new text through sendTextMessage.
                    IMMessage msg = messages.get(resendPosition);
                    IMMessageDao.getInstance(app).deleteById(msg._id);
                    messages.remove(resendPosition);
                    if (messages.get(resendPosition - 1).type == 0) {
                        messages.remove(resendPosition - 1);
                    }
                    messageAdapter.notifyDataSetChanged();
                    if (msg.type == 35) {
                        sendTextMessage(msg.body);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onResult(boolean result, UserInfo uinfo, Object extra) {
        // Only a successful lookup for the current peer updates it; the title and avatar are set
        // again even if initPeer already set them.
        if (result && uinfo != null) {
            if (uinfo.uid == oppositeUid) {
                oppositeUser = uinfo;
                TitleBarHelper.setup(getToolbar(), this, oppositeUser.nick, backClickListener);
                messageAdapter.setPeerInfo(oppositeUser.headImg, oppositeUser.getIdentity_icon());
            }
        }
    }

    private class ChatScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            itemCount = layoutManager.getItemCount();
            visibleItemCount = layoutManager.getChildCount();

            //RecyclerView移动到最上面的那个位置，下拉刷新
            if (!refreshing) {
                // Pull-to-refresh is enabled only while item 0 is fully visible. During a refresh
                // the enabled state is left unchanged, so the running spinner is not disabled.
                int topScrollIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
                refreshLayout.setEnabled(topScrollIndex == 0);
            }
        }

        //记录是否正在滑动
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    scrolling = false;
                    break;
                default:
                    scrolling = true;
                    break;
            }
        }
    }

    /**
     * Runs on the main looper through scrollHandler. The size check avoids scrolling to -1 on an
     * empty list.
     */
    private class ScrollToBottomTask implements Runnable {
        @Override
        public void run() {
            if (messages.size() > 0) {
                chatRecyclerView.scrollToPosition(messages.size() - 1);
            }
        }
    }
}
