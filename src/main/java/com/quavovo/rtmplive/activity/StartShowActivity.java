/*
 * Runs the host's side of a live broadcast. onCreate reads the room name, room id and uid from the
 * Intent, then builds the views and the camera streamer, then the dialogs. It takes a screen wake
 * lock and asks KRoomJNI to create the room under the cached user's identity. Room, dispatcher and
 * streamer callbacks then update the comment list, barrage, audience list, counters and error
 * banner, and a successful join starts the RTMP connect thread and the play timer through the
 * shared handler. onStop pauses the room, pauses the streamer and disconnects RTMP; onStart
 * rejoins or recreates the room; onDestroy stops recording, disconnects, queues a report and
 * leaves the room.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomInfo;
import JNI.pack.KRoomJNI;
import JNI.pack.KRoomUserInfo;
import JNI.pack.LibRtmpInterface;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.MessageListener;
import com.quavovo.kushow.event.RoomEventListener;
import com.quavovo.kushow.filterandrecord.camera.CameraSurfaceView;
import com.quavovo.kushow.filterandrecord.media.RtmpLiveStreamer;
import com.quavovo.kushow.fragment.SongDialogFragment;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.HostResolver;
import com.quavovo.kushow.util.NetworkStatus;
import com.quavovo.kushow.util.PreferenceStore;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LyricDrawer;
import com.quavovo.qd.live.LikeView;
import com.quavovo.rtmplive.customview.AudienceList;
import com.quavovo.rtmplive.customview.BulletBarrage;
import com.quavovo.rtmplive.customview.FlowerButton;
import com.quavovo.rtmplive.customview.GiftAniTitle;
import com.quavovo.rtmplive.customview.GiftAniView;
import com.quavovo.rtmplive.customview.LiveLyricView;
import com.quavovo.rtmplive.customview.LiveShowLoading;
import com.quavovo.rtmplive.customview.ShowComment;
import com.quavovo.rtmplive.customview.ShowGift;
import com.quavovo.rtmplive.customview.TimerTextView;
import com.quavovo.rtmplive.customview.WatcherInTextView;
import com.quavovo.rtmplive.dialog.AccompaniedDialog;
import com.quavovo.rtmplive.dialog.ChatInputDialog;
import com.quavovo.rtmplive.dialog.ContributionDialog;
import com.quavovo.rtmplive.dialog.LiveManagerDialog;
import com.quavovo.rtmplive.dialog.ServerSelectPopup;
import com.quavovo.rtmplive.dialog.SharePopup;
import com.quavovo.rtmplive.dialog.UserInfoCardPopup;
import com.quavovo.rtmplive.dialog.WaitingDialog;
import com.quavovo.rtmplive.model.CommentBean;
import com.quavovo.rtmplive.model.GiftBean;
import com.quavovo.rtmplive.model.GiftDialogEveryBean;
import com.quavovo.rtmplive.model.ILiveShowView;
import com.quavovo.rtmplive.model.PropersBean;
import com.quavovo.rtmplive.model.ServerBean;
import com.quavovo.rtmplive.presenter.LiveRoomAnimator;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The activity is its own listener for clicks, dispatcher events, room events, streamer stop and
 * error callbacks, and the lyric time source. Each helper task and listener created in this class
 * is handed this instance, so they share its fields.
 */
public class StartShowActivity extends BasicActivity implements View.OnClickListener, MessageListener, EventDispatcher.EventCallback, RoomEventListener, RtmpLiveStreamer.StopListener, RtmpLiveStreamer.ErrorListener, LyricDrawer.LyricTimeSource, ILiveShowView { // 主播界面
    /**
     * Pads a number to at least two digits, so 5 formats as "05" and 12 stays "12".
     */
    DecimalFormat decimalFormat = new DecimalFormat("00");
    //UI
    private ImageView managerButton;
    private ImageView shareButton;
    ImageView closeCallFriendButton;
    private CheckBox flashLightCheckBox;
    CheckBox zhuanArrowCheckBox;
    CheckBox flowerArrowCheckBox;
    private ImageView changeCameraButton;
    private ImageView subCommentButton;
    private ImageView praiseButton;
    private ImageView giftAccompaniedButton;
    private TextView freeFlowerNumText;
    private ImageView changeServerButton;
    private TextView networkNotGoodText;
    TextView accompaniedSoundEffectText;
    TextView accompaniedCloseText;
    TimerTextView accompaniedTimeView;
    LiveLyricView liveLyricView;
    private LyricDrawer lyricDrawer;
    private View guideView;
    private ImageView guideIcon;
    private TextView guideText;
    private ImageView guideBox;

    TextView playTimeText;
    private GiftAniView giftAniView;
    private WatcherInTextView watcherInText;
    ChatInputDialog chatPanel;
    /**
     * Set from the join result and changed by onUserOpChanged: op 10002 sets it to 1 and op 2 sets
     * it back to 0.
     */
    int operatorRole;
    private Drawable errorIcon;
    /**
     * Created at the end of onCreate. updateTask and the one-off ViewUpdateTask are posted through
     * it, so both run on the UI thread.
     */
    Handler handler;
    /**
     * Price of a paid message, taken from the join propers. sendTips compares the wallet balance
     * against it, and the chat hint shows it.
     */
    private int tipsPrice;
    /**
     * Duration value copied from the join propers in onJoinSuccess.
     */
    long timeLong;
    /**
     * Cached route list. requestServerList fetches again when this is null or when markTime is at
     * least getExpire() seconds old.
     */
    ServerBean serverBean;
    /**
     * Render thread for lyrics. It runs RenderLoopTask and is replaced on each startLyricThread.
     */
    private Thread lyricThread;
    /**
     * Cleared by stopLyricThread before the thread is interrupted, so the render loop can see the
     * stop request.
     */
    boolean lyricRunning;
    /**
     * Scroll offset in pixels for the lyric drawer, set to 20 dp in showLyric.
     */
    private int lyricOffset;
    /**
     * Set in onStop and cleared at the end of onStart, so only a return from the background
     * triggers the rejoin logic, not the first start.
     */
    private boolean restartFlag = false;
    WaitingDialog progressDialog;
    ConfirmDialog leaveRoomDialog;
    ConfirmDialog disconnectDialog;
    private UserInfoCardPopup userCardPopup;
    private LiveManagerDialog managerPanel;
    private SharePopup sharePanel;
    ContributionDialog contributionDialog;
    AccompaniedDialog soundEffectDialog;
    SongDialogFragment songFragment;
    ServerSelectPopup serverPopup;
    //Data
    private int userId;
    String roomName;             // 房间名称

    private PowerManager.WakeLock wakeLock;

    LiveRoomAnimator liveController;
    boolean rtmpConnected;
    /**
     * Null until onJoinSuccess. onClick ignores every click while it is null.
     */
    KRoomUserInfo hostInfo;
    /**
     * Built in onCreate from the cached own user. Its uid, nick, avatar and identity are reused
     * each time the room is created.
     */
    KRoomUserInfo selfInfo;
    /**
     * Reply target for chat. The comment button clears it before opening the input panel.
     */
    KRoomUserInfo targetInfo;

    /**
     * Set together from events 110116, 110117 and -14: the data, extra and extraInfo of the last
     * gift-to-host event.
     */
    private GiftDialogEveryBean lastGiftBean;
    private Integer pendingGiftCount;
    private Integer pendingGiftExtra;
    int roomId;//房间ID
    /**
     * When it is non-null, a successful join clears it and passes the empty list to the audience
     * view.
     */
    List<KRoomUserInfo> audienceInfos;// 观众列表
    /**
     * Roles 1 and 2 keep the manager button visible on join. Op 10001 sets it to 1 and op 1 sets
     * it to 0.
     */
    int userRole;
    CameraSurfaceView cameraSurfaceView;
    private LikeView likeView;      // 点赞动画
    ShowComment commentView;          // 聊天文本
    AudienceList audienceList;
    BulletBarrage bulletBarrage;
    private ShowGift giftView;    // 礼物送出
    private FlowerButton flowerButton; // 花的个数

    private GiftAniTitle giftAniTitle;// 标题动画

    RelativeLayout topLayout;
    RelativeLayout loadingLayout; // 连接中
    private LinearLayout showerLayout;  // 主播信息
    LinearLayout bottomLayout;
    private LinearLayout violatorLayout;// 直播中断，房间被封
    private LinearLayout errorToastLayout;
    private LinearLayout zhuanLayout;
    private LinearLayout flowerLayout;

    TextView peopleNumText;
    TextView loadingText;
    private TextView errorToastText;
    TextView zhuanNumText;
    TextView flowerNumText;
    TextView callFriendText;
    private ImageView backButton;

    /**
     * Cleared on the first successful join, so ViewUpdateTask is scheduled only once per activity.
     */
    private boolean firstJoinFlag = true;
    /**
     * Cleared on the first focus change, so the top layer is resized only once.
     */
    private boolean firstFocusFlag = true;
    /**
     * Lets a type-4 operator message reach the comment list only the first time.
     */
    private boolean systemMsgFlag = true;
    boolean sendAsTip = false;
    RtmpLiveStreamer streamer = null;
    /**
     * Set when a join fails with code 408 and cleared by the next successful join.
     */
    boolean joinFailedFlag = false;

    private boolean newPacketFlag = false;
    private boolean newGiftFlag = false;

    /**
     * Timer task that onJoinSuccess reposts on each join after removing any pending copy.
     * onDestroy removes it.
     */
    Runnable updateTask = new ShowTimerTask(this);
    Runnable delayedTask = new InvalidateViewTask(this);

    // 加载房间
    final void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        ((LiveShowLoading)loadingLayout.getChildAt(0)).setVisibility(View.GONE);
    }

    /**
     * Missing extras leave roomName null, roomId -1 and userId 0.
     */
    private void readIntentExtras(Intent intent) {
        roomName = intent.getStringExtra("roomName");
        roomId = intent.getIntExtra("roomId", -1);
        userId = intent.getIntExtra("uid", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the window is shown. The wake lock below does the same while
        // the activity is started.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_start_show);
        // These ids are exactly the ones handled in onEvent. Registering early means events posted
        // while the views are built are not missed.
        EventDispatcher.getInstance().register(this, new int[]{-5, -7, 110116, 110117, -9, -12, -14, -16, -20});
        readIntentExtras(getIntent());
        initViews();
        // initViews must run before initControllers. initCamera creates streamer, and
        // AccompaniedDialog receives streamer here; reversing the order would hand it null.
        initControllers();
        // The lock is released in onStop and taken again in onStart only when the field is null,
        // so onCreate's lock serves the first start.
        this.wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordActivity");
        this.wakeLock.acquire();
        this.errorIcon = getResources().getDrawable(R.drawable.icn_error_toast);
        // setCompoundDrawables draws a drawable at its bounds, so the icon needs bounds set here
        // before showErrorToast can use it.
        this.errorIcon.setBounds(0, 0, this.errorIcon.getMinimumWidth(), this.errorIcon.getMinimumHeight());
        this.selfInfo = new KRoomUserInfo();
        // Each field of selfInfo comes from UserInfoCache's own user, which must already be loaded
        // or these calls have nothing to read.
        this.selfInfo.setAvatar(UserInfoCache.getInstance().getMyUserInfo().headImg);
        this.selfInfo.setNick(UserInfoCache.getInstance().getMyUserInfo().nick);
        this.selfInfo.setUid(UserInfoCache.getInstance().getMyUserInfo().uid);
        KRoomUserInfo.Propers propers = new KRoomUserInfo.Propers();
        propers.setIdentity(UserInfoCache.getInstance().getMyUserInfo().getIdentity());
        propers.setIdenurl(UserInfoCache.getInstance().getMyUserInfo().getIdentity_icon());
        this.selfInfo.setPropers(propers);
        // Constructed after initViews and initControllers, because its callbacks act on views and
        // dialogs created there.
        this.liveController = new LiveRoomAnimator(this, this, this);
        this.loadingText.setText(getString(R.string.connect_room));
        // setRoomName must precede sendCreateRoom. onStart repeats the same pair when the room
        // connection has been lost.
        KRoomJNI.setRoomName(this.roomName);
        KRoomJNI.sendCreateRoom(HostResolver.resolveHost(HostResolver.kmgrHost), (int) this.selfInfo.getUid(), this.selfInfo.getNick(), this.selfInfo.getAvatar(), HSingApplication.getInstance().getToken(), this.selfInfo.getPropers().getIdentity(), this.selfInfo.getPropers().getIdenurl());
        // The service may not exist yet. Event -7 adds this listener later when it becomes
        // available.
        if (HSingApplication.getInstance().getHSingService() != null) {
            HSingApplication.getInstance().getHSingService().addStatusListener(this);
        }
        this.handler = new Handler();
    }

    /**
     * Hiding makes the comment list INVISIBLE, so it keeps its layout space, while the bottom bar
     * is GONE and frees its space.
     */
    void setChatVisible(boolean show) {
        if (show) {
            commentView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            commentView.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the dialogs and popups that the room callbacks and clicks open. Each listener
     * receives this activity to act on its fields.
     */
    private void initControllers() {
        this.chatPanel = new ChatInputDialog(this);
        this.chatPanel.setChatCallback(new StartShowChatListener(this));
        this.chatPanel.setStateListener(new ViewVisibilityListener(this));
        this.progressDialog = new WaitingDialog(this, null);
        this.leaveRoomDialog = new ConfirmDialog(this);
        this.leaveRoomDialog.setContentResource(R.string.leave_room);
        this.leaveRoomDialog.setPositiveButton(getString(R.string.sure), new ExitDialogConfirmListener(this));
        this.leaveRoomDialog.setNegativeButton(getString(R.string.no), new ExitDialogCancelListener(this));
        // The disconnect dialog cannot be cancelled by back or by an outside touch, so the host
        // must choose retry or exit.
        this.disconnectDialog = new ConfirmDialog(this);
        this.disconnectDialog.setCancelable(false);
        this.disconnectDialog.setCanceledOnTouchOutside(false);
        this.disconnectDialog.setContentResource(R.string.liveshow_disconnect);
        this.disconnectDialog.setPositiveButton(getString(R.string.retry), new RetryConnectDialogListener(this));
        this.disconnectDialog.setNegativeButton(getString(R.string.exit), new LeaveRoomDialogListener(this));
        // Tapping a user in the audience list, the gift view or the comments ends in this card
        // popup through the reply listeners set in initViews.
        this.userCardPopup = new UserInfoCardPopup(this);
        this.userCardPopup.setActionListener(new StartShowCardReplyListener(this));
        this.managerPanel = new LiveManagerDialog(this);
        this.sharePanel = new SharePopup(this);
        // Its visibility listener toggles the camera through CameraToggleListener while
        // contributions are shown.
        this.contributionDialog = new ContributionDialog();
        this.contributionDialog.setVisibilityListener(new CameraToggleListener(this));
        this.soundEffectDialog = new AccompaniedDialog(this, this.streamer);
        this.songFragment = new SongDialogFragment();
        this.songFragment.setListener(new StartShowSongListener(this));
        this.serverPopup = new ServerSelectPopup(this, new ServerSelectClickListener(this));//线路选择
    }

    /**
     * Looks up every view and wires its click or change listener, then sets up the camera and
     * streamer through initCamera and applies the host-only visibility choices.
     */
    private void initViews() {
        // Decodes the loading-screen top image synchronously on the UI thread with the stretched
        // display options.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://2130838327",
                HSingApplication.stretchedDisplayOptions);
        ImageView topImage = (ImageView) findViewById(R.id.liveshow_loading_top);
        topImage.setImageBitmap(bitmap);

        this.cameraSurfaceView = (CameraSurfaceView) findViewById(R.id.liveshow_sv);

        this.likeView = (LikeView) findViewById(R.id.liveshow_praiseAni);
        this.bulletBarrage = (BulletBarrage) findViewById(R.id.liveshow_bulletBarrage);
        this.audienceList = (AudienceList) findViewById(R.id.liveshow_audienceList);
        this.audienceList.setOnUserInfoCardClick(new ReplyTargetUserListener(this));
        this.giftView = (ShowGift) findViewById(R.id.liveshow_showGift);
        this.giftView.setOnUserInfoCardClick(new ReplyTargetUserPicker(this));
        this.showerLayout = (LinearLayout) findViewById(R.id.liveshow_shower_ll);
        this.topLayout = (RelativeLayout) findViewById(R.id.liveshow_top_rl);
        this.bottomLayout = (LinearLayout) findViewById(R.id.liveshow_bottom_ll);
        this.violatorLayout = (LinearLayout) findViewById(R.id.liveshow_violator);
        this.errorToastLayout = (LinearLayout) findViewById(R.id.liveshow_error_toast_ll);
        this.zhuanLayout = (LinearLayout) findViewById(R.id.liveshow_contribution_zhuan);
        this.zhuanLayout.setOnClickListener(this);
        this.flowerLayout = (LinearLayout) findViewById(R.id.liveshow_contribution_flower);
        this.flowerLayout.setOnClickListener(this);
        this.loadingLayout = (RelativeLayout) findViewById(R.id.liveshow_loading);
        this.loadingText = (TextView) findViewById(R.id.liveshow_loading_text);
        this.callFriendText = (TextView) findViewById(R.id.liveshow_callfriend);
        this.errorToastText = (TextView) findViewById(R.id.liveshow_error_toast);
        this.zhuanNumText = (TextView) findViewById(R.id.liveshow_zhuan_num);
        this.flowerNumText = (TextView) findViewById(R.id.liveshow_flower_num);
        this.peopleNumText = (TextView) findViewById(R.id.liveshow_peopleNum2);
        this.commentView = (ShowComment) findViewById(R.id.liveshow_showComment);
        this.commentView.setOnUserInfoCardClick(new ReplyTargetUserSelector(this));
        this.closeCallFriendButton = (ImageView) findViewById(R.id.liveshow_close_callfriend);
        this.closeCallFriendButton.setOnClickListener(this);
        this.managerButton = (ImageView) findViewById(R.id.liveshow_manager);
        this.managerButton.setOnClickListener(this);
        this.backButton = (ImageView) findViewById(R.id.liveshow_back);
        this.backButton.setOnClickListener(this);
        this.flashLightCheckBox = (CheckBox) findViewById(R.id.liveshow_flashLight);
        this.flashLightCheckBox.setOnCheckedChangeListener(new FlashToggleListener(this));
        this.changeCameraButton = (ImageView) findViewById(R.id.liveshow_changeCamera);
        this.changeCameraButton.setOnClickListener(this);
        this.subCommentButton = (ImageView) findViewById(R.id.liveshow_subComment);
        this.subCommentButton.setOnClickListener(this);
        this.praiseButton = (ImageView) findViewById(R.id.liveshow_praise);
        this.praiseButton.setOnClickListener(this);
        this.shareButton = (ImageView) findViewById(R.id.liveshow_share);
        this.shareButton.setOnClickListener(this);
        this.giftAccompaniedButton = (ImageView) findViewById(R.id.liveshow_gift_accompanied);
        this.giftAccompaniedButton.setOnClickListener(this);
        this.flowerArrowCheckBox = (CheckBox) findViewById(R.id.liveshow_flower_arrow);
        this.zhuanArrowCheckBox = (CheckBox) findViewById(R.id.liveshow_zhuan_arrow);

        this.flowerButton = (FlowerButton) findViewById(R.id.liveshow_flower);
        this.flowerButton.setOnClickListener(this);
        this.freeFlowerNumText = (TextView) findViewById(R.id.liveshow_freeflower_num);
        // Shows the initial free flower count. Event -9 refreshes it after flowers are sent.
        this.freeFlowerNumText.setText(this.flowerButton.getCount() + "");
        this.accompaniedSoundEffectText = (TextView) findViewById(R.id.liveshow_accompanied_sounde_ffect);
        this.accompaniedSoundEffectText.setOnClickListener(this);
        this.accompaniedCloseText = (TextView) findViewById(R.id.liveshow_accompanied_close);
        this.accompaniedCloseText.setOnClickListener(this);
        this.accompaniedTimeView = (TimerTextView) findViewById(R.id.liveshow_accompanied_time);
        this.liveLyricView = (LiveLyricView) findViewById(R.id.liveshow_accompanied_lyric);
        this.guideView = findViewById(R.id.liveshow_guide);
        this.guideIcon = ((ImageView) findViewById(R.id.liveshow_guide_icon));
        this.guideText = (TextView) findViewById(R.id.liveshow_guide_text);
        this.guideBox = ((ImageView) findViewById(R.id.liveshow_guide_box));
        this.guideBox.setOnClickListener(this);
        this.playTimeText = (TextView) findViewById(R.id.liveshow_playtime2);
        this.changeServerButton = (ImageView) findViewById(R.id.liveshow_change_server);
        this.changeServerButton.setOnClickListener(this);
        this.giftAniTitle = (GiftAniTitle) findViewById(R.id.liveshow_giftAniTitle);
        this.giftAniView = (GiftAniView) findViewById(R.id.liveshow_giftAniView);
        this.giftAniView.setTitleView(this.giftAniTitle);
        this.watcherInText = (WatcherInTextView) findViewById(R.id.liveshow_watcher_in);
        // The lyric drawer reads its clock from getPlaybackTime, which depends on the streamer
        // that initCamera creates a few lines below.
        this.lyricDrawer = this.liveLyricView.getDrawer();
        this.lyricDrawer.setTimeSource(this);
        this.networkNotGoodText = (TextView) findViewById(R.id.liveshow_network_notgood);
        // The surface view is made visible before initCamera configures it and wraps it in the
        // streamer.
        this.cameraSurfaceView.setVisibility(View.VISIBLE);
        initCamera();
        // 显示换线路，不显示鲜花
        findViewById(R.id.liveshow_change_server_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.liveshow_flower_ll).setVisibility(View.GONE);
        // 显示管理员按钮
        this.managerButton.setVisibility(View.VISIBLE);
        // 显示伴奏图标
        this.giftAccompaniedButton.setBackgroundResource(R.drawable.btn_accompanied);

        this.showerLayout.setVisibility(View.VISIBLE);//显示主播信息

        // The switch-camera button is made visible only when the device reports a front camera;
        // otherwise it keeps the visibility the layout gives it.
        if (getPackageManager().hasSystemFeature("android.hardware.camera.front")) {
            this.changeCameraButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes a 4:3 preview box from the screen width and creates the streamer. For a
     * 1080-pixel-wide screen, height is 1080 * 4 / 3 = 1440.
     */
    private void initCamera() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = width * 4 / 3;
        RelativeLayout.LayoutParams controllerLp = new RelativeLayout.LayoutParams(width, height);
        controllerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        RelativeLayout.LayoutParams controllerLp1 = new RelativeLayout.LayoutParams(-1, -1);
        controllerLp1.topMargin = width;
        View view = new View(this);
        view.setFocusable(false);
        view.setBackgroundColor(Color.BLACK);
        view.setFocusableInTouchMode(false);
        // Configures the surface view before the streamer is built around it.
        this.cameraSurfaceView.setup(1, 15);
        this.streamer = new RtmpLiveStreamer(this.cameraSurfaceView);
    }

    /**
     * Fetches the route list only when needed. With getExpire() = 300 and markTime 200 s ago,
     * 200000 ms < 300000 ms, so no request is sent. The request carries the room id and the
     * current RTMP server IP, and the URL plus parameters serves as the request key.
     */
    final void requestServerList() {
        if (serverBean == null || ((System.currentTimeMillis() - serverBean.markTime) >= (serverBean.getExpire() * 1000))) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("rid", roomId);
            requestParams.put("sip", LibRtmpInterface.getRtmpIp());
            String reqkey = ApiUrls.liveRouteUrl + "?" + ((requestParams != null) ? requestParams.toString() : "");
            RequestSender.sendRequest(ApiUrls.liveRouteUrl,
                    RequestSender.HttpMethod.POST, requestParams,
                    new ServerListCallback(this), 0, reqkey, null, 0);
        }
    }

    /**
     * Posts the outcome of an RTMP connect ("connect successful" or "connect rtmp failed") as a
     * stream log on the long executor, so the connect threads never wait on the network.
     */
    final void reportConnectResult(String content) {
        ExecutorManager.getInstance().executeLong(new RoomStatReportTask(this, content));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.firstFocusFlag) {
            this.firstFocusFlag = false;
            LinearLayout topLayer = (LinearLayout) findViewById(R.id.liveshow_top_ll);
            FrameLayout.LayoutParams topLayerParams = (FrameLayout.LayoutParams) topLayer.getLayoutParams();
            topLayerParams.height = DisplayUtil.getScreenHeight(this);
            topLayer.setLayoutParams(topLayerParams);
        }
    }

    /**
     * Checks the wallet before sending a paid message. With tipsPrice 10 and a balance of 9, the
     * pay dialog opens and no request is made. Otherwise the message goes to the live endpoint,
     * and SendMessageCallback receives the text.
     */
    final void sendTips(final String msg) {
        if (UserInfoCache.getInstance().getMyUserInfo().getWallet().getBalance() < tipsPrice) {
            this.liveController.showPayDialog();
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.put("action", "sendtips");
            requestParams.put("rid", roomId);
            requestParams.put("msg", msg);
            String reqkey = ApiUrls.liveUrl + "?" + ((requestParams != null) ? requestParams.toString() : "");
            RequestSender.sendRequest(ApiUrls.liveUrl,
                    RequestSender.HttpMethod.POST, requestParams,
                    new SendMessageCallback(this, msg), 0, reqkey, null, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the share panel, which started the activity that produced them.
        this.sharePanel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void changeCameraState(int id) {
        if (id == 1) {
            this.flashLightCheckBox.setVisibility(View.VISIBLE);
        } else {
            this.flashLightCheckBox.setVisibility(View.GONE);
        }
        this.flashLightCheckBox.setChecked(true);
        this.cameraSurfaceView.switchCamera();
    }

    @Override
    public void onRoomListReady(List<KRoomUserInfo> audiences) {
        log("onRoomListReady");
        runOnUiThread(new UserListUpdateTask(this, audiences));
    }

    @Override
    public void onJoinSuccess(int room, int status, int userRole, int operatorRole, PropersBean propers) {
        log("onJoinSuccess;" + room + " role:" + userRole + " op:" + operatorRole);
        // Removing the pending timer before posting it again keeps a rejoin from running two
        // copies of updateTask at once.
        StartShowActivity.this.handler.removeCallbacks(StartShowActivity.this.updateTask);
        this.roomId = room;
        this.userRole = userRole;
        this.operatorRole = operatorRole;
        // hostInfo is read from KRoomJNI only here. Most later callbacks and clicks rely on it
        // being set.
        this.hostInfo = KRoomJNI.getOwnerInfo();
        this.tipsPrice = propers.getTips_price();
        this.timeLong = propers.getTimelong();
        StartShowActivity.this.handler.post(StartShowActivity.this.updateTask);
        this.giftView.setUserInfo(this.hostInfo, userRole);
        this.chatPanel.setHintText(String.format(getString(R.string.send_dm), this.tipsPrice));
        if (this.audienceInfos != null) {
            this.audienceInfos.clear();
            this.audienceList.setUsers(this.audienceInfos, this.hostInfo, userRole);
        }
        // Only roles 1 and 2 keep the manager button. Any other role hides it.
        if (userRole != 1 && userRole != 2) {
            this.managerButton.setVisibility(View.GONE);
        }
        // Status 1 on join is handled like onStageLeft: a pause comment plus the banner without an
        // icon. Any other status clears the banner.
        if (status == 1) {
            this.commentView.addComment(this.hostInfo, null, null, CommentBean.TYPE_PAUSE, hostInfo, userRole);
            showErrorToast(R.string.shower_level, false);
        } else {
            hideErrorToast();
        }

        this.joinFailedFlag = false;

        new LiveRtmpConnectThread(this).start();
        // ViewUpdateTask is posted once, 3000 ms after the first successful join. Later rejoins
        // do not post it again.
        if (this.firstJoinFlag) {
            this.firstJoinFlag = false;
            this.handler.postDelayed(new ViewUpdateTask(this), 3000L);
        }
        hideLoading();
    }

    @Override
    public void onJoinFailed(int room, final int code, String reason) {
        log("onJoinFailed:" + reason + " code:" + code);
        hideLoading();

        {
            if (code == 623) {
                Intent intent = new Intent(StartShowActivity.this, UnStartShowActivity.class);
                intent.putExtra("uid", userId);
                startActivity(intent);
                StartShowActivity.this.finish();
            }
            if (code == 408) {
                StartShowActivity.this.joinFailedFlag = true;
                showErrorToast(R.string.network_not_good, true);
                if (!disconnectDialog.isShowing()) {
                    disconnectDialog.show();
                }
                return;
            }
        }
    }

    @Override
    public void onUserEntered(KRoomUserInfo info) {
        log("onUserAdd:" + info.getUid());
        this.watcherInText.setText(info.getNick());
        this.audienceList.addUser(info, this.hostInfo, this.userRole);
        this.peopleNumText.setText(KRoomJNI.getUserNum() + getResources().getString(R.string.peopletosee));
        KRoomInfo roomInfo = KRoomJNI.getRoomInfoParsed();
        this.zhuanNumText.setText(roomInfo.getTickets());
        this.flowerNumText.setText(roomInfo.getFlower_all());
    }

    @Override
    public void onUserLeft(KRoomUserInfo info) {
        log("onUserLeave:" + info.getUid());
        this.audienceList.removeUser(info, this.hostInfo, this.userRole);
        this.peopleNumText.setText(KRoomJNI.getUserNum() + getResources().getString(R.string.peopletosee));
        KRoomInfo roomInfo = KRoomJNI.getRoomInfoParsed();
        this.zhuanNumText.setText(roomInfo.getTickets());
        this.flowerNumText.setText(roomInfo.getFlower_all());
    }

    @Override
    public void onUserUpdated(KRoomUserInfo info) {
        log("onUInfoChanged:" + info.getUid());
    }

    @Override
    public void onChatMessage(KRoomUserInfo sender, KRoomUserInfo receiver, String text, int type) {
        log("onUserText:" + sender.getUid() + " " + receiver.getUid() + " " + text);
        if (type == 0) {
            this.commentView.addComment(sender, receiver, text, CommentBean.TYPE_MSG, hostInfo, userRole);
            if (sender.getUid() == this.hostInfo.getUid()) {
                this.bulletBarrage.addMessage(sender, receiver, text);
            }
        } else if (type == 3) {
            this.bulletBarrage.addMessage(sender, receiver, text);
            this.commentView.addComment(sender, receiver, text, CommentBean.TYPE_MSG, hostInfo, userRole);
        } else if (type == 4) {
            // 关注
            if (this.selfInfo.getUid() == this.hostInfo.getUid()) {
                this.commentView.addComment(sender, null, sender.getNick() + getString(R.string.focus_you2),
                        CommentBean.TYPE_FOCUS, hostInfo, userRole);
            } else {
                this.commentView.addComment(sender, null, sender.getNick() + getString(R.string.focus_shower),
                        CommentBean.TYPE_FOCUS, hostInfo, userRole);
            }
        } else if (type == 5) {
            this.bulletBarrage.addEnterMessage(sender);
        } else if (type == 6) {
            showErrorToast(R.string.change_line, false);
        } else if (type == 7) {
            hideErrorToast();
        }
    }

    @Override
    public void onUsersAdded(List<KRoomUserInfo> infos, int uType) {
        audienceList.updateUserList(infos);
    }

    @Override
    public void onRoomClosed() {
    }

    @Override
    public void onStatsUpdated(int likeCount, int ticketAll, int castTime, int userNum,
                               int flowerNum) {
        this.progressDialog.dismiss();
        Intent finishIntent = new Intent(this, FinishLiveShowActivity.class);
        finishIntent.putExtra("iconUrl", UserInfoCache.getInstance().getMyUserInfo().headImg);
        finishIntent.putExtra("name", UserInfoCache.getInstance().getMyUserInfo().nick);
        finishIntent.putExtra("casttime", ((this.hostInfo == null) ? 0 : castTime) + "");
        finishIntent.putExtra("peoplenum", userNum + "");
        finishIntent.putExtra("praisenum", likeCount + "");
        finishIntent.putExtra("tickets", ticketAll + "");
        finishIntent.putExtra("flower", flowerNum + "");
        this.startActivity(finishIntent);
        this.finish();
    }

    @Override
    public void onStageEntered() {
        this.progressDialog.dismiss();
        Intent finishIntent = new Intent(this, FinishLiveShowActivity.class);
        finishIntent.putExtra("iconUrl", this.hostInfo.getAvatar());
        finishIntent.putExtra("name", this.hostInfo.getNick());
        finishIntent.putExtra("casttime", "0");
        finishIntent.putExtra("peoplenum", "0");
        finishIntent.putExtra("praisenum", "0");
        finishIntent.putExtra("tickets", "0");
        this.startActivity(finishIntent);
        this.finish();
    }

    @Override
    public void onGiftSent(KRoomUserInfo sender, KRoomUserInfo receiver, GiftBean gift,
                           int count) {
        log("onRoomGift");
        this.commentView.addComment(sender, receiver, getResources().getString(R.string.post_gift) + count + getResources().getString(R.string.ge) + gift.getName(), CommentBean.TYPE_GIFT, hostInfo, userRole);
        if (gift.getGiftId() == 2001) {
            this.giftAniView.enqueue(sender, sender.getNick() + " " + getString(R.string.post_gift) + gift.getName(), 3, null);
        } else if (gift.getGiftId() == 2004) {
            this.giftAniView.enqueue(sender, sender.getNick() + " " + getString(R.string.post_gift) + gift.getName(), 1, GiftAniView.FrameIdTableOne.ids);
        } else if (gift.getGiftId() == 2003) {
            this.giftAniView.enqueue(sender, sender.getNick() + " " + getString(R.string.post_gift) + gift.getName(), 1, GiftAniView.FrameIdTableTwo.ids);
        } else if (gift.getGiftId() == 2002) {
            this.giftAniView.enqueue(sender, sender.getNick() + " " + getString(R.string.post_gift) + gift.getName(), 2, null);
        } else {
            this.giftView.enqueueGift(gift, count, sender);
        }
    }

    @Override
    public void onOwnerChanged(KRoomUserInfo host) {
        Intent intent = new Intent(this, UnStartShowActivity.class);
        intent.putExtra("uid", hostInfo.getUid());
        startActivity(intent);
        StartShowActivity.this.finish();
    }

    @Override
    public void onStageLeft() {
        this.commentView.addComment(hostInfo, null, null, CommentBean.TYPE_PAUSE, hostInfo, userRole);
        showErrorToast(R.string.shower_level, false);
    }

    @Override
    public void onMicOn() {
        hideErrorToast();
    }

    @Override
    public void onOpMessage(int type, String msg) {
        if (type == 2) {
            this.violatorLayout.setVisibility(View.VISIBLE);
        } else if (type == 4 && this.systemMsgFlag) {
            this.systemMsgFlag = false;
            this.commentView.addComment(null, null, getString(R.string.system_msg) + msg, CommentBean.TYPE_SYSTEM_MSG, hostInfo, userRole);
        } else if (type == 1) {
            this.commentView.addComment(null, null, getString(R.string.system_msg) + msg, CommentBean.TYPE_SYSTEM_MSG, hostInfo, userRole);
        }
    }

    @Override
    public void onRoomClosedWithReason(int errorId) {
        showToast(getString(R.string.no_auth));
        EventDispatcher.getInstance().post(new EventDispatcher.ResponseEvent(-3));
    }

    @Override
    public void onMicOff() {
        showErrorToast(R.string.network_not_good, true);
        if (streamer != null)
            this.streamer.disconnectRtmp();
        if (!disconnectDialog.isShowing() && !progressDialog.isShowing()) {
            disconnectDialog.show();
        }
    }

    @Override
    public void onRoomNotice(String notice) {
    }

    @Override
    public void onUserNum(KRoomUserInfo info, int cnt) {
        StartShowActivity.this.likeView.addHeart();
    }

    public void onRoomMessage(String message) {
    }

    @Override
    public void onEncodeError(final int errorCode, final boolean noNetwork) {
        runOnUiThread(new NetworkWarningTask(this, noNetwork));
    }

    @Override
    public void onFinished() {
        this.streamer.stopRecording();
        stopLyricThread();
        runOnUiThread(new HideViewsTask(this));
    }

    /**
     * Both banner methods lock the activity, so a show and a hide never run at the same time.
     */
    private synchronized void hideErrorToast() {
        this.errorToastLayout.setVisibility(View.GONE);
    }

    /**
     * With showIcon true, the error icon is drawn left of the text; with false, any compound
     * drawable is cleared.
     */
    synchronized void showErrorToast(int resId, boolean showIcon) {
        this.errorToastLayout.setVisibility(View.VISIBLE);
        this.errorToastText.setText(getString(resId));
        if (showIcon) {
            this.errorToastText.setCompoundDrawables(this.errorIcon, null, null, null);
        } else {
            this.errorToastText.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void onUserOpChanged(int id, int op) {
        if (id == UserInfoCache.getInstance().getMyUserInfo().uid) {
            if (op == 10001) {
                userRole = 1;
                this.managerButton.setVisibility(View.VISIBLE);
                showToast(getString(R.string.is_manager));
            } else if (op == 1) {
                userRole = 0;
                this.managerButton.setVisibility(View.GONE);
            }
            this.giftView.setUserInfo(this.hostInfo, this.userRole);
            if (op == 10002) {
                this.operatorRole = 1;
            } else if (op == 2) {
                this.operatorRole = 0;
            }
        } else {
            if (op == 10001) {
                // If getUserInfo returns null, no comment is added here; SetManagerCallback
                // receives the result of the lookup.
                UserInfo info = UserInfoCache.getInstance().getUserInfo(id, new SetManagerCallback(this), null, false, true);
                if (info != null) {
                    this.commentView.addComment(null, null, info.nick + getString(R.string.be_set_manager),
                            CommentBean.TYPE_SET_MANAGER, hostInfo, userRole);
                }
            }
        }
    }

    /****************************************************************
     * 管理员权限 禁言，撤销禁言，踢出等功能
     ****************************************************************/
    @Override
    public void onBanned(int status, int op) {
        EventDispatcher.getInstance().post(new EventDispatcher.ResponseEvent(-3));
        if (op == 10001) {
            if (status == 625) {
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

    @Override
    public void onAdminChanged(int id, int op) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lyric loop and timer are stopped first, so neither touches views after teardown
        // starts.
        stopLyricThread();
        this.handler.removeCallbacks(this.updateTask);
        // Only the field is cleared here; the streamer below still holds its own reference for
        // stopRecording and disconnectRtmp.
        this.cameraSurfaceView = null;
        this.liveController.release();
        this.sharePanel.release();

        if (this.liveLyricView != null) {
            this.liveLyricView.resetDrawer();
        }

        // Unregistering from the dispatcher and the service stops further callbacks before the
        // streamer and room are shut down.
        EventDispatcher.getInstance().unregister(this);

        if (HSingApplication.getInstance() != null) {
            if (HSingApplication.getInstance().getHSingService() != null) {
                HSingApplication.getInstance().getHSingService().removeStatusListener(this);
            }
        }
        // Recording is stopped and RTMP disconnected before RoomReportTask is queued. The
        // room is left last, after all listeners are unregistered.
        streamer.stopRecording();

        streamer.disconnectRtmp();
        ExecutorManager.getInstance().executeLong(new RoomReportTask(this));
        KRoomJNI.leaveRoom();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        likeView.setIsShow(false);
        restartFlag = true;

        // The room is told the host paused before the streamer is paused and disconnected.
        KRoomJNI.sendPause();

        streamer.pauseRecording();
        stopLyricThread();

        // disconnectRtmp returns its result text (null once closed). RoomStatReportTask posts it on
        // the long executor, off the UI thread. Recording is paused before the disconnect.
        String log = streamer.disconnectRtmp();
        ExecutorManager.getInstance().executeLong(new RoomStatReportTask(this, log));
    }

    @Override
    protected void onStart() {
        super.onStart();
        UserInfoCache.getInstance().fetchMyselfInfo(null, null);
        if (this.wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordActivity");
            this.wakeLock.acquire();
        }
        this.likeView.setIsShow(true);
        if (restartFlag) {
            if (KRoomJNI.isRoomConnected()) {
                KRoomJNI.sendComeback();
                new StartRtmpConnectThread(this).start();
            } else {
                this.showErrorToast(R.string.retry_connect_room, false);
                KRoomJNI.setRoomName(this.roomName);
                KRoomJNI.sendCreateRoom(HostResolver.resolveHost(HostResolver.kmgrHost), (int) this.selfInfo.getUid(), this.selfInfo.getNick(), this.selfInfo.getAvatar(), HSingApplication.getInstance().getToken(), this.selfInfo.getPropers().getIdentity(), this.selfInfo.getPropers().getIdenurl());
            }
        }
        // Cleared on every start, including the first, so a later start without a stop does not
        // rejoin.
        this.restartFlag = false;
    }

    @Override
    public void onBackPressed() {
        this.leaveRoomDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (this.hostInfo != null) {
            switch (v.getId()) {
                case R.id.liveshow_back:
                    leaveRoomDialog.show();
                    break;
                case R.id.liveshow_contribution_flower:
                    // The flower and ticket entries open the same contribution dialog, with 2 for
                    // flowers and 1 for tickets as the list kind.
                    contributionDialog.showContribution(getSupportFragmentManager(), this.roomId, 0, 2, hostInfo, this.userRole);
                    break;
                case R.id.liveshow_change_server: {
                    if (this.networkNotGoodText.getVisibility() == View.VISIBLE) {//网络不好动画隐藏
                        this.liveController.scaleOutCenter(this.networkNotGoodText);
                    }
                    requestServerList();
                    // requestServerList only sends the request; the answer arrives later in
                    // ServerListCallback. This check therefore sees the list held before
                    // this click. With no list, or with a single url, the toast is shown instead
                    // of the popup.
                    if (this.serverBean != null && this.serverBean.getUrls() != null && this.serverBean.getUrls().size() > 1) {
                        // The popup is placed from the bottom-right by 81.5 dp and 70 dp,
                        // converted to pixels for this screen.
                        int xOff = DisplayUtil.dpToPx(this, 81.5f);
                        int yOff = DisplayUtil.dpToPx(this, 70.0f);
                        this.serverPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.RIGHT, xOff, yOff);
                    } else {
                        Toast.makeText(this, R.string.no_more_server, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case R.id.liveshow_share:
                    this.sharePanel.showForUser(v, Gravity.BOTTOM, 0, 0, this.hostInfo);
                    break;
                case R.id.liveshow_manager:
                    // getRoles returns JSON with "admin" and "banned" arrays, each parsed into
                    // KRoomUserInfo lists for the manager panel.
                    JSONObject jsonObject = JSON.parseObject(KRoomJNI.getRoles());
                    String admin = jsonObject.getString("admin");
                    String banned = jsonObject.getString("banned");
                    List<KRoomUserInfo> admins = JSON.parseArray(admin, KRoomUserInfo.class);
                    List<KRoomUserInfo> banneds = JSON.parseArray(banned, KRoomUserInfo.class);
                    this.managerPanel.showWithUsers(admins, banneds, this.userRole);
                    break;
                case R.id.liveshow_contribution_zhuan:
                    contributionDialog.showContribution(getSupportFragmentManager(), this.roomId, 0, 1, this.hostInfo, this.userRole);
                    break;
                case R.id.liveshow_subComment:
                    // Clearing the reply target here makes the next message go out without a
                    // receiver from an earlier card reply.
                    targetInfo = null;
                    chatPanel.showWithHint(null);
                    break;
                case R.id.liveshow_praise:
                    this.likeView.addHeart();
                    KRoomJNI.praise();
                    break;
                case R.id.liveshow_close_callfriend:
                    this.closeCallFriendButton.setVisibility(View.GONE);
                    this.liveController.scaleOutRight(this.callFriendText);
                    break;
                case R.id.liveshow_flower:
                    // The count is lowered before the send, so KRoomJNI gets the remaining count.
                    // With 3 flowers, the button shows 2 and flower(1, 2) is sent. At 0, nothing
                    // happens.
                    if (this.flowerButton.getCount() > 0) {
                        this.flowerButton.setCount(this.flowerButton.getCount() - 1);
                        this.likeView.addHeart();
                        KRoomJNI.flower(1, this.flowerButton.getCount());
                    }
                    break;
                case R.id.liveshow_changeCamera:
                    this.liveController.toggleCamera();
                    break;
                case R.id.liveshow_accompanied_sounde_ffect:
                    this.soundEffectDialog.show();
                    break;
                case R.id.liveshow_gift_accompanied:
                    // The guard keeps the fragment from being shown while it is already added,
                    // since adding it twice throws.
                    if (!this.songFragment.isAdded()) {
                        this.songFragment.show(getSupportFragmentManager(), "SongFragment");
                    }
                    break;
                case R.id.liveshow_accompanied_close:
                    // Closing the accompaniment hides its timer, effect, close and lyric views,
                    // dismisses the effect dialog, and stops recording and lyrics when a streamer
                    // exists.
                    this.accompaniedTimeView.setVisibility(View.GONE);
                    this.accompaniedSoundEffectText.setVisibility(View.GONE);
                    this.accompaniedCloseText.setVisibility(View.GONE);
                    this.liveLyricView.setVisibility(View.GONE);
                    this.soundEffectDialog.dismiss();
                    if (this.streamer != null) {
                        this.streamer.stopRecording();
                        this.stopLyricThread();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent responseEvent) {
        // Plays the network warning animation only if the text is hidden, so repeated -5 events do
        // not restart it.
        if (responseEvent.requestId == -5) {//网络不好闪动画
            if (this.networkNotGoodText.getVisibility() == View.GONE) {
                this.liveController.scaleInCenter(this.networkNotGoodText);
            }
        } else if (responseEvent.requestId == -7 && HSingApplication.getInstance().getHSingService() != null) {
            HSingApplication.getInstance().getHSingService().addStatusListener(this);
        } else if (responseEvent.requestId == 110116 ||
                responseEvent.requestId == 110117 ||
                responseEvent.requestId == -14) {//送主播
            // The casts assume these events carry an Integer in data, a GiftDialogEveryBean in
            // extra and an Integer in extraInfo; other types throw ClassCastException.
            this.pendingGiftCount = (Integer) responseEvent.data;
            this.lastGiftBean = (GiftDialogEveryBean) responseEvent.extra;
            this.pendingGiftExtra = (Integer) responseEvent.extraInfo;
        } else if (responseEvent.requestId == -9) {//送花后的免费鲜花数
            this.freeFlowerNumText.setText(this.flowerButton.getCount() + "");
        } else if (responseEvent.requestId == -12) {//发送鲜花回调
            // Sends the chosen flower count with the remaining free count, then adds a comment
            // with the own nick put in place of "XXX". For flowNum 5, the formatted text gets 5
            // and then the nick.
            int flowNum = (Integer) responseEvent.data;
            KRoomJNI.flower(flowNum, this.flowerButton.getCount());
            this.commentView.addComment(this.selfInfo, this.hostInfo, String.format(getString(R.string.send_flower), flowNum).replace("XXX", this.selfInfo.getNick()), CommentBean.TYPE_FLOWER, this.hostInfo, this.userRole);
        } else if (responseEvent.requestId == -16) {//分享回调
            // Announces a share only for a viewer, at most once per two hours per host (7200000
            // ms). A share 1 hour after the last one gives 3600000 < 7200000, so nothing is sent
            // or stored.
            if (selfInfo.getUid() != this.hostInfo.getUid()) {
                long preShareTime = PreferenceStore.getInstance().getLong("share_pre_time" + this.hostInfo.getUid(), 0L);
                if (System.currentTimeMillis() - preShareTime >= 7200000L) {
                    PreferenceStore.getInstance().putLong("share_pre_time" + this.hostInfo.getUid(), System.currentTimeMillis());
                    this.bulletBarrage.addEnterMessage(this.selfInfo);
                    KRoomJNI.sendTxt(0, "", 5);
                }
            }
        } else if (responseEvent.requestId == -20) {
            // Kind 1 (new packets) sets the new-packet flag and kind 2 (new gifts) sets the new-gift
            // flag. Both flags stay set.
            int kind = (Integer) responseEvent.data;
            if (kind == 1) {
                this.newPacketFlag = true;
            } else if (kind == 2) {
                this.newGiftFlag = true;
            }
        }
    }

    @Override
    public void onMessage(NetworkStatus key) {
        if (key != null && !key.connected) {
        }
    }

    @Override
    public long getPlaybackTime() {
        // The lyric clock is the streamer's song position, or 0 when no streamer exists.
        return this.streamer != null ? this.streamer.getSongPositionMs() : 0L;
    }

    /**
     * Loads the lyric file, seeks to the start, scrolls by 20 dp converted to pixels, and applies
     * the text size, in that order, so the first line is placed before drawing.
     */
    final void showLyric(String path) {
        this.lyricOffset = DisplayUtil.dpToPx(this, 20.0f);
        this.lyricDrawer.loadLyrics(path, true);
        this.lyricDrawer.findLineIndex(0L);
        this.lyricDrawer.setScrollY(lyricOffset);
        this.lyricDrawer.applyTextSize();
    }

    /**
     * Clears the flag first, then interrupts, so the loop stops whether it is checking the flag or
     * blocked in a sleep or wait. The thread field is kept.
     */
    public void stopLyricThread() {
        this.lyricRunning = false;
        if (this.lyricThread != null) {
            this.lyricThread.interrupt();
        }
    }

    /**
     * Stops any previous loop before starting a new one, so an old render thread is told to end
     * before its replacement runs.
     */
    public void startLyricThread() {
        stopLyricThread();
        this.lyricThread = new Thread(new RenderLoopTask(this));
        this.lyricThread.setName("liveLyricThread");
        this.lyricThread.start();
    }
}
