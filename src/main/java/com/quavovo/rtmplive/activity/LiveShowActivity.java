/*
 * Runs the viewer side of a live room. It joins through the KRoomJNI native bridge, then reacts to
 * room callbacks, event-bus events, network status and taps. onCreate does the setup in order: it
 * binds views, builds dialogs, takes a screen wake lock, builds selfInfo from the cached profile,
 * sends the join request and starts a looper thread. That thread's handler receives integer
 * commands from lifecycle and error paths. onJoinSuccess fills showerInfo, the roles and the room
 * properties, which most later handlers read. Several callbacks end by opening another activity
 * and calling finish.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomInfo;
import JNI.pack.KRoomJNI;
import JNI.pack.KRoomUserInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.MessageListener;
import com.quavovo.kushow.event.RoomEventListener;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.HostResolver;
import com.quavovo.kushow.util.NetworkStatus;
import com.quavovo.kushow.util.PreferenceStore;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.RoundImageView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.qd.ijk.IjkVideoView;
import com.quavovo.qd.live.LikeView;
import com.quavovo.rtmplive.customview.AudienceList;
import com.quavovo.rtmplive.customview.BulletBarrage;
import com.quavovo.rtmplive.customview.FlowerButton;
import com.quavovo.rtmplive.customview.GiftAniTitle;
import com.quavovo.rtmplive.customview.GiftAniView;
import com.quavovo.rtmplive.customview.LiveShowLoading;
import com.quavovo.rtmplive.customview.ShowComment;
import com.quavovo.rtmplive.customview.ShowGift;
import com.quavovo.rtmplive.customview.WatcherInTextView;
import com.quavovo.rtmplive.dialog.ChatInputDialog;
import com.quavovo.rtmplive.dialog.ContributionDialog;
import com.quavovo.rtmplive.dialog.GiftInputDialog;
import com.quavovo.rtmplive.dialog.LiveManagerDialog;
import com.quavovo.rtmplive.dialog.SharePopup;
import com.quavovo.rtmplive.dialog.UserInfoCardPopup;
import com.quavovo.rtmplive.dialog.WaitingDialog;
import com.quavovo.rtmplive.model.CommentBean;
import com.quavovo.rtmplive.model.GiftBean;
import com.quavovo.rtmplive.model.GiftDialogEveryBean;
import com.quavovo.rtmplive.model.ILiveShowView;
import com.quavovo.rtmplive.model.PropersBean;
import com.quavovo.rtmplive.presenter.LiveRoomAnimator;

import java.text.DecimalFormat;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * @ClassName: LiveShowActivity
 * @Description: 观看直播界面
 */
public class LiveShowActivity extends BasicActivity implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener, View.OnClickListener, MessageListener, EventDispatcher.EventCallback, RoomEventListener, ILiveShowView {

    /**
     * Starts as the "roomId" extra, or -1 when absent, and is overwritten by the rid reported in
     * onJoinSuccess.
     */
    int roomId;
    /**
     * Read from the "uid" extra, defaulting to 0. It is only forwarded to UnStartShowActivity when
     * the room is not open or its owner changes.
     */
    private int targetUid;
    LinearLayout watcherLayout;
    TextView followView;
    TextView peopleNumView;
    BulletBarrage bulletBarrage;
    private ImageView managerButton;
    private LinearLayout zhuanLayout;
    private LinearLayout flowerLayout;
    private ImageView backButton;
    private ImageView subCommentButton;
    private ImageView praiseButton;
    private ImageView shareButton;
    private ImageView giftButton;
    private FlowerButton flowerButton;
    private TextView freeFlowerNumView;
    private View guideView;
    private ImageView guideIcon;
    private TextView guideText;
    private ImageView guideBox;
    TextView flowerCountView;
    GiftAniView giftAniView;
    private GiftAniTitle giftAniTitle;
    private WatcherInTextView watcherInView;
    IjkVideoView videoView;
    RoundImageView showerAvatar;
    private TextView showerNameView;
    TextView askGiftView;
    TextView zhuanNumView;
    RelativeLayout topLayout;
    LinearLayout bottomLayout;
    private LinearLayout errorToastLayout;
    private TextView errorToastText;
    private RelativeLayout loadingLayout;
    Integer pendingGiftCount;

    /**
     * Set to true when a join fails with code 408.
     */
    boolean networkError = false;

    boolean newGiftPending = false;

    /**
     * Taken from onJoinSuccess. For the local user, onUserOpChanged sets it to 1 on op 10002 and
     * to 0 on op 2.
     */
    int opRole;

    private TextView loadingTextView;
    private LinearLayout violatorLayout;
    ChatInputDialog chatInputDialog;
    ShowGift showGiftView;
    ConfirmDialog leaveRoomDialog;
    ConfirmDialog disconnectDialog;
    GiftInputDialog giftPanel;
    CheckBox flowerArrow;
    CheckBox zhuanArrow;
    private UserInfoCardPopup userCardPopup;
    private LiveManagerDialog managerPanel;
    private SharePopup sharePopup;
    WaitingDialog loadingDialog;
    ShowComment commentView;
    private LikeView likeView;
    AudienceList audienceList;

    /**
     * Pads numbers to at least two digits, so 5 formats as "05" and 12 as "12".
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");
    /**
     * Set by onStop and read by onStart, so the resume command (2) goes to the looper thread only
     * after a real stop and not on the first start.
     */
    private boolean wasStopped = false;

    private Handler uiHandler;
    /**
     * Copied from the room properties' timelong on each successful join.
     */
    private long showDuration;
    private Drawable errorIcon;
    GiftDialogEveryBean pendingGiftDialog;
    boolean sendAsTip = false;

    /**
     * A one-shot flag: event -20 with data 1 arms it, and the next gift-button tap consumes and
     * clears it.
     */
    boolean newPacketPending = false;
    ContributionDialog contributionDialog;
    private PowerManager.WakeLock wakeLock;

    /**
     * Keeps the top-layout height fix in onWindowFocusChanged to the first focus only.
     */
    private boolean firstFocus = true;
    /**
     * When non-null at join success, it is cleared and pushed to audienceList, so a rejoin starts
     * from an empty audience.
     */
    List<KRoomUserInfo> roomUserList;
    private boolean defaultFlag = true;

    String pendingText;
    /**
     * The local user, built once in onCreate from the cached profile. It is used for every join
     * request and for comments the user adds locally.
     */
    KRoomUserInfo selfInfo;
    Integer pendingGiftOwned;
    /**
     * Null until onJoinSuccess reads the owner from the native layer. onClick does nothing while
     * it is null, because nearly every branch dereferences it.
     */
    KRoomUserInfo showerInfo;

    /**
     * Reset to null by the comment button, so a message opened that way has no reply target.
     */
    KRoomUserInfo replyTarget;

    /**
     * Lets only the first code-4 operation message into the comment list. Later code-4 messages
     * are dropped.
     */
    private boolean firstSystemMsg = true;

    /**
     * Set from the join result. The manager button stays visible only for roles 1 and 2, and
     * onUserOpChanged switches the value between 1 and 0.
     */
    int userRole;

    LiveShowActivity.LooperThread looperThread;

    /**
     * Price of a tip from the room properties. It is shown in the chat hint and compared against
     * the wallet balance in sendTip.
     */
    private int tipsPrice;


    /**
     * Reuses this instance for another room. It reads the new extras, leaves the current room,
     * sends command 1, shows the loading layer, clears comments, hearts and queued gift
     * animations, then joins again. readIntent must come first so the join uses the new roomId.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
        // Leaving before the new join keeps the native side from holding two room sessions.
        KRoomJNI.leaveRoom();
        looperThread.handler.sendEmptyMessage(1);
        loadingLayout.setVisibility(View.VISIBLE);
        ((LiveShowLoading)loadingLayout.getChildAt(0)).setVisibility(View.VISIBLE);
        commentView.clearComments();
        likeView.clearHearts();
        giftAniView.clearQueue();
        loadingTextView.setText(getString(R.string.in_connect));
        KRoomJNI.sendJoinRoom(HostResolver.resolveHost(HostResolver.kmgrHost), (int) selfInfo.getUid(),
                roomId, selfInfo.getNick(), selfInfo.getAvatar(), HSingApplication.getInstance().getToken(),
                selfInfo.getPropers().getIdentity(), selfInfo.getPropers().getIdenurl());
    }

    /**
     * Missing extras give roomId -1 and targetUid 0.
     */
    private void readIntent(Intent intent) {
        roomId = intent.getIntExtra("roomId", -1);
        targetUid = intent.getIntExtra("uid", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on through the window flag, in addition to the wake lock acquired
        // below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_show);
        // These ids must match the branches in onEvent. Id -5 is registered but its branch does
        // nothing. Unregistered in onDestroy.
        EventDispatcher.getInstance().register(this, new int[]{-5, -7, 110116, 110117, -9, -12, -14, -16, -20});

        // Must run before the join request below, which sends roomId.
        readIntent(getIntent());

        bindViews();

        initDialogs();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Also acquired in onStart when null, because onStop releases the lock and clears the
        // field.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "RecordActivity");
        wakeLock.acquire();

        errorIcon = getResources().getDrawable(R.drawable.icn_error_toast);
        // setCompoundDrawables, used by showError, draws a drawable only within its bounds.
        // Without setting them here the icon would not appear.
        errorIcon.setBounds(0, 0, errorIcon.getMinimumWidth(), errorIcon.getMinimumHeight());

        // The uid is cast to int wherever it is sent to the native layer.
        selfInfo = new KRoomUserInfo();
        selfInfo.setAvatar(UserInfoCache.getInstance().getMyUserInfo().headImg);
        selfInfo.setNick(UserInfoCache.getInstance().getMyUserInfo().nick);
        selfInfo.setUid(UserInfoCache.getInstance().getMyUserInfo().uid);
        KRoomUserInfo.Propers pp = new KRoomUserInfo.Propers();
        pp.setIdentity(UserInfoCache.getInstance().getMyUserInfo().getIdentity());
        pp.setIdenurl(UserInfoCache.getInstance().getMyUserInfo().getIdentity_icon());
        selfInfo.setPropers(pp);

        operationHelper = new LiveRoomAnimator(this, this, this);

        loadingTextView.setText(getString(R.string.in_connect));
        // The native layer answers this request through onJoinSuccess or onJoinFailed.
        KRoomJNI.sendJoinRoom(HostResolver.resolveHost(HostResolver.kmgrHost), (int) selfInfo.getUid(),
                roomId, selfInfo.getNick(), selfInfo.getAvatar(), HSingApplication.getInstance().getToken(),
                selfInfo.getPropers().getIdentity(), selfInfo.getPropers().getIdenurl());

        // Runs its own Looper. Its handler becomes available only once run() has prepared that
        // looper.
        looperThread = new LiveShowActivity.LooperThread();
        looperThread.start();

        // Registers for network-status messages handled by onMessage. Event -7 registers again in
        // case the service was not ready here.
        if (HSingApplication.getInstance().getHSingService() != null) {
            HSingApplication.getInstance().getHSingService().addStatusListener(this);
        }
        // Created on the main thread, so it posts to the UI thread. It is used for the delayed
        // guide tip.
        uiHandler = new Handler();
    }

    /**
     * Each listener object receives this activity so it can call back into it. The disconnect
     * dialog cannot be cancelled by back or an outside touch, so the user must pick retry or exit.
     */
    private void initDialogs() {
        chatInputDialog = new ChatInputDialog(this);
        chatInputDialog.setChatCallback(new LiveShowChatListener(this));
        chatInputDialog.setStateListener(new LiveShowFlowerToggleListener(this));
        loadingDialog = new WaitingDialog(this, null);

        leaveRoomDialog = new ConfirmDialog(this);
        leaveRoomDialog.setContentResource(R.string.leave_room);
        leaveRoomDialog.setPositiveButton(getString(R.string.sure), new LiveShowLeaveConfirmListener(this));
        leaveRoomDialog.setNegativeButton(getString(R.string.no), new LiveShowCancelListener(this));

        disconnectDialog = new ConfirmDialog(this);
        disconnectDialog.setCancelable(false);
        disconnectDialog.setCanceledOnTouchOutside(false);
        disconnectDialog.setContentResource(R.string.liveshow_disconnect);
        disconnectDialog.setPositiveButton(getString(R.string.retry), new LiveShowRetryConnectListener(this));
        disconnectDialog.setNegativeButton(getString(R.string.exit), new LiveShowExitListener(this));

        giftPanel = new GiftInputDialog(this, new LiveShowGiftSendListener(this));
        giftPanel.setStateListener(new LiveShowGuideVisibilityListener(this));

        userCardPopup = new UserInfoCardPopup(this);
        userCardPopup.setActionListener(new LiveShowFocusReplyListener(this));

        managerPanel = new LiveManagerDialog(this);
        sharePopup = new SharePopup(this);

        contributionDialog = new ContributionDialog();
        contributionDialog.setVisibilityListener(new LiveShowSwitchListener(this));
    }

    private void bindViews() {
        // loadImageSync loads the bitmap on the calling thread, the main thread here, before the
        // loading layer is shown.
        Bitmap backgroundBitmap =  ImageLoader.getInstance().loadImageSync("drawable://2130838327", HSingApplication.stretchedDisplayOptions);
        ((ImageView)findViewById(R.id.liveshow_loading_top)).setImageBitmap(backgroundBitmap);
        videoView = (IjkVideoView) findViewById(R.id.liveshow_ijkView);
        likeView = (LikeView) findViewById(R.id.liveshow_praiseAni);
        bulletBarrage = (BulletBarrage) findViewById(R.id.liveshow_bulletBarrage);
        audienceList =  (AudienceList) findViewById(R.id.liveshow_audienceList);
        audienceList.setOnUserInfoCardClick(new AudienceReplyTargetListener(this));
        showGiftView = (ShowGift) findViewById(R.id.liveshow_showGift);
        showGiftView.setOnUserInfoCardClick(new GiftSenderReplyTargetListener(this));
        showerAvatar = (RoundImageView) findViewById(R.id.liveshow_showerIcon);
        watcherLayout = (LinearLayout) findViewById(R.id.liveshow_watcher_ll);
        topLayout = (RelativeLayout) findViewById(R.id.liveshow_top_rl);
        bottomLayout = (LinearLayout) findViewById(R.id.liveshow_bottom_ll);
        violatorLayout = (LinearLayout) findViewById(R.id.liveshow_violator);
        errorToastLayout = (LinearLayout) findViewById(R.id.liveshow_error_toast_ll);
        zhuanLayout = (LinearLayout) findViewById(R.id.liveshow_contribution_zhuan);
        zhuanLayout.setOnClickListener(this);
        flowerLayout = (LinearLayout) findViewById(R.id.liveshow_contribution_flower);
        flowerLayout.setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.liveshow_loading);
        showerNameView = (TextView) findViewById(R.id.liveshow_showerName);
        loadingTextView = (TextView) findViewById(R.id.liveshow_loading_text);
        askGiftView = (TextView) findViewById(R.id.liveshow_ask_gift);
        followView = (TextView) findViewById(R.id.liveshow_follow);
        followView.setOnClickListener(this);
        errorToastText = (TextView) findViewById(R.id.liveshow_error_toast);
        zhuanNumView = (TextView) findViewById(R.id.liveshow_zhuan_num);
        flowerCountView = (TextView) findViewById(R.id.liveshow_flower_num);
        peopleNumView = (TextView) findViewById(R.id.liveshow_peopleNum);
        commentView = (ShowComment) findViewById(R.id.liveshow_showComment);
        commentView.setOnUserInfoCardClick(new LiveShowFocusListener(this));
        managerButton = (ImageView) findViewById(R.id.liveshow_manager);
        managerButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.liveshow_back);
        backButton.setOnClickListener(this);
        subCommentButton = (ImageView) findViewById(R.id.liveshow_subComment);
        subCommentButton.setOnClickListener(this);
        praiseButton = (ImageView) findViewById(R.id.liveshow_praise);
        praiseButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.liveshow_share);
        shareButton.setOnClickListener(this);
        giftButton = (ImageView) findViewById(R.id.liveshow_gift_accompanied);
        giftButton.setOnClickListener(this);
        flowerArrow = (CheckBox) findViewById(R.id.liveshow_flower_arrow);
        zhuanArrow = (CheckBox) findViewById(R.id.liveshow_zhuan_arrow);
        flowerButton = (FlowerButton) findViewById(R.id.liveshow_flower);
        flowerButton.setOnClickListener(this);
        freeFlowerNumView = (TextView) findViewById(R.id.liveshow_freeflower_num);
        // Shows the button's starting free-flower count. Event -9 refreshes this text later.
        freeFlowerNumView.setText("" + flowerButton.getCount());
        guideView = findViewById(R.id.liveshow_guide);
        guideIcon = (ImageView) findViewById(R.id.liveshow_guide_icon);
        guideText = (TextView) findViewById(R.id.liveshow_guide_text);
        guideBox = (ImageView) findViewById(R.id.liveshow_guide_box);
        guideBox.setOnClickListener(this);
        giftAniTitle = (GiftAniTitle) findViewById(R.id.liveshow_giftAniTitle);
        giftAniView = (GiftAniView) findViewById(R.id.liveshow_giftAniView);
        // The animation view is given its title view so it can drive that title itself.
        giftAniView.setTitleView(giftAniTitle);
        watcherInView = (WatcherInTextView) findViewById(R.id.liveshow_watcher_in);

        // Clears the gift button's padding and centers it in its RelativeLayout parent.
        giftButton.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) giftButton.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        giftButton.setLayoutParams(lp);
        watcherLayout.setOnClickListener(this);
        watcherLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The height is applied at first focus, once the window exists. The local topLayout is the
     * liveshow_top_ll view and shadows the topLayout field, which is liveshow_top_rl.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstFocus) {
            firstFocus = false;
            LinearLayout topLayout = (LinearLayout) findViewById(R.id.liveshow_top_ll);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) topLayout.getLayoutParams();
            lp.height = DisplayUtil.getScreenHeight(this);
            topLayout.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View v) {
        if (showerInfo == null) {
            return;
        }
        switch(v.getId()) {
            case R.id.liveshow_manager:
                // getRoles returns JSON with "admin" and "banned" arrays, which are parsed into
                // user lists for the manager panel.
                JSONObject obj = JSON.parseObject(KRoomJNI.getRoles());
                List<KRoomUserInfo> admins = JSON.parseArray(obj.getString("admin"), KRoomUserInfo.class);
                List<KRoomUserInfo> banned = JSON.parseArray(obj.getString("banned"), KRoomUserInfo.class);
                managerPanel.showWithUsers(admins, banned, userRole);
                break;

            case R.id.liveshow_back:
                finish();
                break;

            case R.id.liveshow_watcher_ll:
                userCardPopup.showCard(v, Gravity.CENTER, 0, 0, showerInfo, showerInfo, userRole);
                break;

            case R.id.liveshow_follow:
                // Already following opens the unfollow dialog. Otherwise it sends a type-4 text,
                // which other clients render as a follow notice in onChatMessage, adds the same
                // notice locally, collapses the follow button, records the follow and shows a
                // toast.
                if (RelationManager.getInstance().isFocused((int)showerInfo.getUid())) {
                    operationHelper.showUnfollowDialog((int)showerInfo.getUid(), true, watcherLayout, followView);
                } else {
                    KRoomJNI.sendTxt(0, "", 4);
                    commentView.addComment(selfInfo, null, selfInfo.getNick()+getString(R.string.focus_shower), CommentBean.TYPE_FOCUS, showerInfo, userRole);
                    operationHelper.collapseWidth(watcherLayout, followView);
                    RelationManager.getInstance().focus((int)showerInfo.getUid(), 3405);
                    showToast(getString(R.string.success_follow));
                }
                break;

            case R.id.liveshow_contribution_zhuan:
                // The fourth argument picks the list: 1 for the zhuan contribution, 2 for the
                // flower contribution in the next case.
                contributionDialog.showContribution(getSupportFragmentManager(), roomId, 1, 1, showerInfo, userRole);
                break;

            case R.id.liveshow_contribution_flower:
                contributionDialog.showContribution(getSupportFragmentManager(), roomId, 1, 2, showerInfo, userRole);
                break;

            case R.id.liveshow_guide_box:
                guideView.setVisibility(View.GONE);
                // Refreshes the balance from the cached wallet before the panel opens, so it shows
                // the latest value fetched in onStart.
                giftPanel.setBalance(UserInfoCache.getInstance().getMyUserInfo().getWallet().getBalance());
                giftPanel.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                giftPanel.selectPacketTab();
                break;

            case R.id.liveshow_subComment:
                replyTarget = null;
                chatInputDialog.showWithHint(null);
                break;

            case R.id.liveshow_gift_accompanied:
                giftPanel.setBalance(UserInfoCache.getInstance().getMyUserInfo().getWallet().getBalance());
                giftPanel.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                // Switches the panel to the packet tab once after a -20 event with data 1, then
                // clears the flag.
                if (newPacketPending) {
                    newPacketPending = false;
                    giftPanel.selectPacketTabQuietly();
                }
                break;

            case R.id.liveshow_share:
                sharePopup.showForUser(v, Gravity.BOTTOM, 0, 0, showerInfo);
                break;

            case R.id.liveshow_praise:
                // The heart animation plays locally at once, independent of the native praise
                // call.
                likeView.addHeart();

                KRoomJNI.praise();
                break;

            case R.id.liveshow_flower:
                // Nothing is sent at zero. Otherwise the count drops first and the remaining count
                // goes with the send: from 3, the button shows 2 and flower(1, 2) is called.
                if (flowerButton.getCount() > 0) {
                    flowerButton.setCount(flowerButton.getCount() - 1);
                    likeView.addHeart();
                    KRoomJNI.flower(1, flowerButton.getCount());
                }
                break;

            case R.id.liveshow_changeCamera:
                operationHelper.toggleCamera();
                break;
        }
    }

    /**
     * Refetches the user's own info and passes LiveShowWalletBalanceCallback. Re-acquires the wake
     * lock that onStop released. Sends command 2 only when coming back from a stop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        UserInfoCache.getInstance().fetchMyselfInfo(new LiveShowWalletBalanceCallback(this), null);
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    "RecordActivity");
            wakeLock.acquire();
        }
        likeView.setIsShow(true);
        if (wasStopped) {
            looperThread.handler.sendEmptyMessage(2);
        }
        wasStopped = false;
    }

    /**
     * Releases the wake lock and nulls the field so onStart creates a new one, pauses the heart
     * animation and sends command 1 to the looper thread.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        likeView.setIsShow(false);
        wasStopped = true;
        looperThread.handler.sendEmptyMessage(1);
    }

    /**
     * The null checks matter because the handler is null until the looper thread has run and again
     * after its loop quits.
     */
    @Override
    public void finish() {
        super.finish();
        if (looperThread != null && looperThread.handler != null) {
            looperThread.handler.sendEmptyMessage(0);
        }
    }

    /**
     * The order matters. The remaining free-flower count is reported with flower(0, count), then
     * the looper is quit and a stat-report task goes to the long-task executor. The room is left
     * last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        operationHelper.release();
        giftPanel.refreshGiftLayout();
        sharePopup.release();
        EventDispatcher.getInstance().unregister(this);
        if (HSingApplication.getInstance() != null && HSingApplication.getInstance().getHSingService() != null) {
            HSingApplication.getInstance().getHSingService().removeStatusListener(this);
        }

        KRoomJNI.flower(0, flowerButton.getCount());
        // Once the looper quits, run() sets the handler to null, so the null check in finish stops
        // later sends.
        looperThread.handler.getLooper().quit();
        ExecutorManager.getInstance().executeLong(new LiveShowReportStatRunnable(this));
        KRoomJNI.leaveRoom();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sharePopup.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPrepared(IMediaPlayer arg0) {
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        return true;
    }

    /**
     * Created in onCreate, used for dialogs and width animations, and released in onDestroy.
     */
    LiveRoomAnimator operationHelper;


    @Override
    public void changeCameraState(int status) {

    }

    /**
     * Stores the room id, roles, owner and properties. With tipsPrice 10, the chat hint is send_dm
     * formatted with 10. Status 1 adds a pause comment and a banner without an icon; any other
     * status hides the banner. Then it fills the anchor's name, avatar and follow state, sends
     * command 3, schedules the guide tip and hides the loading layer.
     */
    @Override
    public void onJoinSuccess(int rid, int status, int role, int opRole, PropersBean propers) {
        log("onJoinSuccess;" + rid + " role:"+role+" op:"+opRole);
        roomId = rid;
        userRole = role;
        this.opRole = opRole;
        showerInfo = KRoomJNI.getOwnerInfo();
        tipsPrice = propers.getTips_price();
        showDuration = propers.getTimelong();
        showGiftView.setUserInfo(showerInfo, userRole);
        chatInputDialog.setHintText(String.format(getString(R.string.send_dm), tipsPrice));
        if (roomUserList != null) {
            roomUserList.clear();
            audienceList.setUsers(roomUserList, showerInfo, userRole);
        }
        // Roles other than 1 and 2 cannot manage the room, so the button is hidden.
        // onUserOpChanged can show it again.
        if (userRole != 1 && userRole != 2) {
            managerButton.setVisibility(View.GONE);
        }
        if (RelationManager.getInstance().isFocused((int) showerInfo.getUid())) {
            followView.setVisibility(View.GONE);
        }

        if (status == 1) {
            commentView.addComment(showerInfo, null, null, CommentBean.TYPE_PAUSE, showerInfo, userRole);
            showError(R.string.shower_level, false);
        } else {
            hideError();
        }

        flowerButton.setProgress(propers.getRemain_flower(), propers.getMax_flower());
        showerNameView.setText(showerInfo.getNick());
        ImageLoader.getInstance().displayImage(showerInfo.getAvatar(), showerAvatar, HSingApplication.avatarDisplayOptions);

        // A non-null cached result sets the anchor icon at once. LiveShowAnchorIconCallback is
        // passed to the same call.
        UserInfo info = UserInfoCache.getInstance().getUserInfo((int) showerInfo.getUid(), new LiveShowAnchorIconCallback(this), null, false, true);
        if (info != null) {
            showerAvatar.setAnchorIcon(info.getIdentity_icon());
        }

        looperThread.handler.sendEmptyMessage(3);

        watcherInView.setText(selfInfo.getNick());
        // The guide tip runs 30 × 1000 = 30000 ms after the join succeeds.
        uiHandler.postDelayed(new LiveShowGuideTipRunnable(this), 30 * 1000);
        hideLoading();
    }

    /**
     * Code 623 opens UnStartShowActivity for targetUid and finishes. Code 408 shows the banner
     * with an icon and the disconnect dialog. Any other code only hides the loading layer.
     */
    @Override
    public void onJoinFailed(int rid, int res, String info) {
        log("onJoinFailed:"+info+" code:"+res);
        hideLoading();
        if (res == 623) {  // 房间还未开启
            Intent intent = new Intent(this, UnStartShowActivity.class);
            intent.putExtra("uid", targetUid);
            startActivity(intent);
            finish();
        }

        if (res == 408) {
            networkError = true;
            showError(R.string.network_not_good, true);
            // Checking isShowing first keeps show() from being called on a dialog that is already
            // on screen.
            if (!disconnectDialog.isShowing()) {
                disconnectDialog.show();
            }
        }
    }

    @Override
    public void onUserEntered(KRoomUserInfo userInfo) {
        log("onUserAdd:"+userInfo.getUid());
        watcherInView.setText(userInfo.getNick());
        audienceList.addUser(userInfo, showerInfo, userRole);
        // The viewer count and the room totals are read again from the native layer on each
        // arrival instead of being kept as local counters. onUserLeft does the same.
        peopleNumView.setText(KRoomJNI.getUserNum() + getResources().getString(R.string.peopletosee));
        KRoomInfo roomInfo = KRoomJNI.getRoomInfoParsed();
        zhuanNumView.setText(roomInfo.getTickets());
        flowerCountView.setText(roomInfo.getFlower_all());
    }

    @Override
    public void onUserLeft(KRoomUserInfo userInfo) {
        log("onUserLeave:"+userInfo.getUid());
        audienceList.removeUser(userInfo, showerInfo, userRole);
        peopleNumView.setText(KRoomJNI.getUserNum() + getResources().getString(R.string.peopletosee));
        KRoomInfo roomInfo = KRoomJNI.getRoomInfoParsed();
        zhuanNumView.setText(roomInfo.getTickets());
        flowerCountView.setText(roomInfo.getFlower_all());
    }

    @Override
    public void onUserUpdated(KRoomUserInfo userInfo) {
        log("onUInfoChanged:"+userInfo.getUid());
    }

    /**
     * Each type is handled only by the branches shown. Type 0 is a comment, and also goes to the
     * barrage when the anchor sent it. Type 3 goes to both. Type 4 is a follow notice. Type 5 is
     * an entry barrage. Types 6 and 7 show and hide the line-change banner. Other types are
     * ignored.
     */
    @Override
    public void onChatMessage(KRoomUserInfo fromUser, KRoomUserInfo toUser, String msg, int type) {
        log("onUserText:"+fromUser.getUid()+" "+toUser.getUid()+" "+msg);
        if (type == 0) {
            commentView.addComment(fromUser, toUser, msg, CommentBean.TYPE_MSG, showerInfo, userRole);
            if (fromUser.getUid() == showerInfo.getUid()) {
                bulletBarrage.addMessage(fromUser, toUser, msg);
            }
        }

        if (type == 3) {
            bulletBarrage.addMessage(fromUser, toUser, msg);
            commentView.addComment(fromUser, toUser, msg, CommentBean.TYPE_MSG, showerInfo, userRole);
        }

        if (type == 4) {  // 关注消息
            // The notice wording depends on whether the local user is the anchor being followed.
            if (selfInfo.getUid() == showerInfo.getUid()) {
                commentView.addComment(fromUser, null, fromUser.getNick()+getString(R.string.focus_you2),
                        CommentBean.TYPE_FOCUS, showerInfo, userRole);
            } else {
                commentView.addComment(fromUser, null, fromUser.getNick()+getString(R.string.focus_shower),
                        CommentBean.TYPE_FOCUS, showerInfo, userRole);
            }
        }

        if (type == 5) {
            bulletBarrage.addEnterMessage(fromUser);
        }

        if (type == 6) {
            showError(R.string.change_line, false);
        }

        if (type == 7) {
            hideError();
        }
    }

    @Override
    public void onRoomListReady(List<KRoomUserInfo> lists) {
        log("onRoomListReady");
        // The list update is posted with runOnUiThread so it runs on the main thread.
        runOnUiThread(new LiveShowUserListUpdater(this, lists));
    }

    @Override
    public void onUsersAdded(List<KRoomUserInfo> users, int total) {
        audienceList.updateUserList(users);
    }

    @Override
    public void onRoomClosed() {
    }

    /**
     * Opens the end screen with the totals as strings and the local user's own avatar and nick,
     * then finishes. casttime becomes 0 when no owner was ever loaded.
     */
    @Override
    public void onStatsUpdated(int praisNum, int ticketNum, int duration,
                               int visitorNum, int flowerNum) {
        loadingDialog.dismiss();
        Intent intent = new Intent(this, FinishLiveShowActivity.class);
        intent.putExtra("iconUrl", UserInfoCache.getInstance().getMyUserInfo().headImg);
        intent.putExtra("name", UserInfoCache.getInstance().getMyUserInfo().nick);
        intent.putExtra("casttime", (showerInfo == null ? 0 : duration) + "");
        intent.putExtra("peoplenum", visitorNum + "");
        intent.putExtra("praisenum", praisNum + "");
        intent.putExtra("tickets", ticketNum + "");
        intent.putExtra("flower", flowerNum + "");
        startActivity(intent);
        finish();
    }

    /**
     * Opens the end screen with the anchor's avatar and nick and zero totals, then finishes.
     */
    @Override
    public void onStageEntered() {
        loadingDialog.dismiss();
        Intent intent = new Intent(this, FinishLiveShowActivity.class);
        intent.putExtra("iconUrl", showerInfo.getAvatar());
        intent.putExtra("name", showerInfo.getNick());
        intent.putExtra("casttime", "0");
        intent.putExtra("peoplenum", "0");
        intent.putExtra("praisenum", "0");
        intent.putExtra("tickets", "0");
        startActivity(intent);
        finish();
    }

    @Override
    public void onGiftSent(KRoomUserInfo sender, KRoomUserInfo receiver, GiftBean giftBean, int count) {
        log("onRoomGift");
        // Every gift adds a comment such as the post_gift text, count, the ge text, then the gift
        // name. Only the animation differs by gift id below.
        commentView.addComment(sender, receiver, getResources().getString(R.string.post_gift)+count+getResources().getString(R.string.ge)+giftBean.getName(), CommentBean.TYPE_GIFT, showerInfo, userRole);

        // Ids 2001 to 2004 go to the full-screen animation view, each with its own mode and frame
        // table; for example, 2004 uses mode 1 with FrameIdTableOne. Any other id goes to the gift
        // strip together with its count.
        if (giftBean.getGiftId() == 2001) {
            giftAniView.enqueue(sender, sender.getNick()+" "+getString(R.string.post_gift)+giftBean.getName(), 3, null);
        } else if (giftBean.getGiftId() == 2004) {
            giftAniView.enqueue(sender, sender.getNick()+" "+getString(R.string.post_gift)+giftBean.getName(), 1, GiftAniView.FrameIdTableOne.ids);
        } else if (giftBean.getGiftId() == 2003) {
            giftAniView.enqueue(sender, sender.getNick()+" "+getString(R.string.post_gift)+giftBean.getName(), 1, GiftAniView.FrameIdTableTwo.ids);
        } else if (giftBean.getGiftId() == 2002) {
            giftAniView.enqueue(sender, sender.getNick()+" "+getString(R.string.post_gift)+giftBean.getName(), 2, null);
        } else {
            showGiftView.enqueueGift(giftBean, count, sender);
        }
    }

    /**
     * Takes the same path as join failure 623: it opens UnStartShowActivity for targetUid and
     * finishes.
     */
    @Override
    public void onOwnerChanged(KRoomUserInfo newUserInfo) {
        Intent intent = new Intent(this, UnStartShowActivity.class);
        intent.putExtra("uid", targetUid);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the same pause comment and icon-less banner as a join with status 1. onMicOn clears
     * the banner.
     */
    @Override
    public void onStageLeft() {
        commentView.addComment(showerInfo, null, null, CommentBean.TYPE_PAUSE, showerInfo, userRole);
        showError(R.string.shower_level, false);
    }

    @Override
    public void onMicOn() {
        hideError();
    }

    /**
     * For the local user, op 10001 grants role 1 and shows the manager button, op 1 sets role 0
     * and hides it, and the gift strip always receives the current role. Ops 10002 and 2 set
     * opRole to 1 and 0. For other users, only op 10001 posts a comment, and only when their
     * profile is cached.
     */
    @Override
    public void onUserOpChanged(int uid, int op) {
        if (uid == UserInfoCache.getInstance().getMyUserInfo().uid) {
            if (op == 10001) {
                userRole = 1;
                managerButton.setVisibility(View.VISIBLE);
                showToast(getString(R.string.is_manager));
            } else if (op == 1) {
                userRole = 0;
                managerButton.setVisibility(View.GONE);
            }
            showGiftView.setUserInfo(showerInfo, userRole);
            if (op == 10002) {
                opRole = 1;
            } else if (op == 2) {
                opRole = 0;
            }
        } else {
            if (op == 10001) {
                UserInfo info = UserInfoCache.getInstance().getUserInfo(uid, new LiveShowSetManagerCallback(this), null, false, true);
                if (info != null) {
                    commentView.addComment(null, null, info.nick+getString(R.string.be_set_manager),
                            CommentBean.TYPE_SET_MANAGER, showerInfo, userRole);
                }
            }
        }
    }

    /**
     * Always posts event -3 first, then picks the failure toast from the op. For op 10001, code
     * 625 gets its own message.
     */
    @Override
    public void onBanned(int code, int op) {
        EventDispatcher.getInstance().post(new EventDispatcher.ResponseEvent(-3));
        if (op == 10001) {
            if (code == 625) {
                showToast(getString(R.string.manager_set_fail1));
            } else {
                showToast(getString(R.string.manager_set_fail2));
            }
        } else if (op == 10002) {
            showToast(getString(R.string.stop_talk_fail));
        } else if (op == 1) {
            showToast(getString(R.string.cancle_fail));
        } else if (op == 2) {
            showToast(getString(R.string.cancle_fail));
        } else {
            showToast(getString(R.string.deal_fail));
        }
    }

    /**
     * Only ops 1 and 2 post event -2 alongside their toast. Ops 10001 and 10002 show only a toast.
     */
    @Override
    public void onAdminChanged(int res, int op) {
        if (op == 10001) {
            showToast(getString(R.string.manager_set_success));
        }
        if (op == 10002) {
            showToast(getString(R.string.stop_talk_success));
        }
        if (op == 1) {
            EventDispatcher.getInstance().post(new EventDispatcher.ResponseEvent(-2));
            showToast(getString(R.string.cancle_success));
        }
        if (op == 2) {
            EventDispatcher.getInstance().post(new EventDispatcher.ResponseEvent(-2));
            showToast(getString(R.string.cancle_stop_talk_success));
        }
    }

    @Override
    public void onAdminsBanned(List<KRoomUserInfo> admins, List<KRoomUserInfo> banned) {
    }

    /**
     * Code 2 reveals the violator layout, code 4 is shown only the first time, and code 1 is added
     * every time. Other codes are ignored.
     */
    @Override
    public void onOpMessage(int code, String info) {
        if (code == 2) {
            violatorLayout.setVisibility(View.VISIBLE);
        } else if (code == 4) {
            if (firstSystemMsg) {
                firstSystemMsg = false;
                commentView.addComment(null, null, getString(R.string.system_msg)+info, CommentBean.TYPE_SYSTEM_MSG, showerInfo, userRole);
            }
        } else if (code == 1) {
            commentView.addComment(null, null, getString(R.string.system_msg)+info, CommentBean.TYPE_SYSTEM_MSG, showerInfo, userRole);
        }
    }

    /**
     * Shows the no_auth toast and posts event -3, as onBanned does.
     */
    @Override
    public void onRoomClosedWithReason(int res) {
        showToast(getString(R.string.no_auth));
        EventDispatcher.getInstance().post(new EventDispatcher.ResponseEvent(-3));
    }

    /**
     * Shows the icon banner, sends command 1 to the looper thread and opens the disconnect dialog
     * once.
     */
    @Override
    public void onMicOff() {
        showError(R.string.network_not_good, true);
        looperThread.handler.sendEmptyMessage(1);
        if (!disconnectDialog.isShowing()) {
            disconnectDialog.show();
        }
    }

    @Override
    public void onRoomNotice(String notice) {

    }

    /**
     * Only adds a heart. Neither the host info nor the count is used.
     */
    @Override
    public void onUserNum(KRoomUserInfo hostInfo, int count) {
        likeView.addHeart();
    }

    /**
     * Finishes directly, so the back key never opens leaveRoomDialog.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The result is inverted: true means offline. A toast has already been shown in that case, so
     * callers should stop when it returns true.
     */
    final boolean checkNetwork() {
        boolean flag = false;  // has error
        if(!NetworkUtils.isNetworkConnected()) {
            MessageToast.showResource(this, R.string.net_is_invalid_tip);
            flag = true;
        }
        return flag;
    }

    /**
     * The loading layer's first child must be a LiveShowLoading, and it is hidden together with
     * the layer.
     */
    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        ((LiveShowLoading)loadingLayout.getChildAt(0)).setVisibility(View.GONE);
    }

    /**
     * Shows the banner with the given text. With hasIcon, errorIcon goes on the left using the
     * bounds set in onCreate; without it, any earlier icon is removed.
     */
    synchronized void showError(int errorId, boolean hasIcon) {
        errorToastLayout.setVisibility(View.VISIBLE);
        errorToastText.setText(getString(errorId));
        if (hasIcon) {
            errorToastText.setCompoundDrawables(errorIcon,null,null,null);
        } else {
            errorToastText.setCompoundDrawables(null,null,null,null);
        }
    }

    private synchronized void hideError() {
        errorToastLayout.setVisibility(View.GONE);
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent responseEvent) {
        if (responseEvent.requestId == -5) {

        } else if (responseEvent.requestId == -7) {
            if (HSingApplication.getInstance().getHSingService() != null) {
                HSingApplication.getInstance().getHSingService().addStatusListener(this);
            }
        } else if (responseEvent.requestId == 110116
                || responseEvent.requestId == 110117
                || responseEvent.requestId == -14) {
            // Stores the pending gift count, dialog and owned flag from the event fields without using
            // them here.
            pendingGiftCount = (Integer)responseEvent.data;
            pendingGiftDialog = (GiftDialogEveryBean) responseEvent.extra;
            pendingGiftOwned = (Integer) responseEvent.extraInfo;
        } else if (responseEvent.requestId == -9) {
            freeFlowerNumView.setText(""+flowerButton.getCount());
        } else if (responseEvent.requestId == -12) {
            // With val 5, send_flower is formatted with 5 and "XXX" is replaced by the user's
            // nick. The native call also receives the button's current remaining count.
            int val = (Integer)responseEvent.data;
            KRoomJNI.flower(val, flowerButton.getCount());
            commentView.addComment(selfInfo, showerInfo, String.format(getString(R.string.send_flower), val).
                    replace("XXX", selfInfo.getNick()), CommentBean.TYPE_FLOWER, showerInfo, userRole);
        } else  if (responseEvent.requestId == -16) {
            // This branch returns when the local user is the anchor.
            if (selfInfo.getUid() == showerInfo.getUid()) {  // 自己分享不显示分享成功文案
                return;
            }
            // The key is per anchor, and the default of 0 lets the first share pass. With a share
            // one hour ago, the difference is under 2 × 60 × 60 × 1000 = 7200000 ms, so the branch
            // returns.
            long preShareTime = PreferenceStore.getInstance().getLong("share_pre_time"+showerInfo.getUid(), 0);
            if (System.currentTimeMillis() - preShareTime < 2*60*60*1000) {  // 2个小时内提示一次
                return;
            }
            // The time is stored before the messages are sent, so a second share inside the window
            // is suppressed.
            PreferenceStore.getInstance().putLong("share_pre_time"+showerInfo.getUid(), System.currentTimeMillis());
            bulletBarrage.addEnterMessage(selfInfo);
            // Adds the entry barrage locally and sends a type-5 text, which onChatMessage turns
            // into an entry barrage on other clients.
            KRoomJNI.sendTxt(0, "", 5);
        } else if (responseEvent.requestId == -20) {
            // Data 1 arms the packet-tab selection in onClick; data 2 sets newGiftPending.
            if ((Integer)responseEvent.data == 1) {
                newPacketPending = true;
            }
            if ((Integer)responseEvent.data == 2) {
                newGiftPending = true;
            }
        }
    }

    /**
     * On failure it sends command 4, where onMicOff sends 1, and it shows the same banner and
     * dialog.
     */
    @Override
    public void onMessage(NetworkStatus msg) {
        // A null message counts as a failure, the same as one that is not connected.
        if (msg != null && msg.connected) {
            // skip
        } else {
            showError(R.string.network_not_good, true);
            looperThread.handler.sendEmptyMessage(4);
            if (!disconnectDialog.isShowing()) {
                disconnectDialog.show();
            }
        }
    }


    /**
     * The comparison is strict, so a balance of 10 with tipsPrice 10 still sends. A lower balance
     * opens the pay dialog instead of sending anything.
     */
    void sendTip(String content) {
        if (UserInfoCache.getInstance().getMyUserInfo().getWallet().getBalance() < tipsPrice) {  // 余额不足弹出充值框
            operationHelper.showPayDialog();
        } else {
            RequestParams params = new RequestParams();
            params.put("action", "sendtips");
            params.put("rid", roomId);
            params.put("msg", content);
            // A GET-style URL string is built from the parameters and passed with the POST
            // request.
            String geturl = ApiUrls.liveUrl + "?" + (params != null ? params.toString() : "");
            RequestSender.sendRequest(ApiUrls.liveUrl, RequestSender.HttpMethod.POST, params, new LiveShowSendMessageCallback(this, content), 0, geturl, null, 0);
        }
    }

    /**
     * @Description: 定义循环处理类
     */
    class LooperThread extends Thread {
        /**
         * Assigned on the looper thread inside run(). It is null before the loop starts and after
         * it quits, which callers must allow for.
         */
        public Handler handler;
        /**
         * Gives LiveShowPlayerHandler access to the activity through this thread.
         */
        final LiveShowActivity activity = LiveShowActivity.this;

        @Override
        public void run() {
            super.run();
            // Looper.prepare must come before the Handler is created, since the handler binds to
            // this thread's looper. Looper.loop then blocks until onDestroy quits it.
            Looper.prepare();
            handler = new LiveShowPlayerHandler(this);
            Looper.loop();
            handler = null;
        }
    }

    /**
     * The comment list becomes INVISIBLE and keeps its space, while the bottom bar and the flower
     * row become GONE and give up theirs.
     */
    void setChatVisible(boolean showComment) {
        if (showComment) {
            commentView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.liveshow_flower_ll).setVisibility(View.VISIBLE);
        } else {
            commentView.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.GONE);
            findViewById(R.id.liveshow_flower_ll).setVisibility(View.GONE);
        }
    }


}
