/*
 * Shows one video work with its player header, gift ranking, a tab that switches between comments
 * and likes, and a bottom bar for commenting, gifting, liking and sharing. The work id comes from
 * the intent, and VideoInfoManager supplies the item, either at once or later through onVideoInfo.
 * Binding the item triggers the like, comment and gift loads. CommentManager, PraiseManager and
 * GiftManager answer through the listener methods, which rebuild the shared adapterItems list.
 * That list always starts with the header, the gift section and the tab at positions 0, 1 and 2,
 * followed by the current tab's rows or a single no-data row. A Handler on this activity drives a
 * 60-second refresh of the work, the like-button debounce and the delayed return of the bottom
 * bar.
 */
package com.quavovo.kushow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BaseWebViewActivity;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.api.CommentManager;
import com.quavovo.kushow.api.CommentManager.CommentListener;
import com.quavovo.kushow.api.DubManager;
import com.quavovo.kushow.api.DubManager.DubListener;
import com.quavovo.kushow.api.PraiseManager;
import com.quavovo.kushow.api.PraiseManager.PraiseListener;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.callback2.ScrollListener;
import com.quavovo.kushow.callback2.ScrollListener.ScrollCallback;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.EventDispatcher.EventCallback;
import com.quavovo.kushow.event.EventDispatcher.ResponseEvent;
import com.quavovo.kushow.model.Dub;
import com.quavovo.kushow.model.FriendsSongCommentItem;
import com.quavovo.kushow.model.FriendsSongGiftItem;
import com.quavovo.kushow.model.FriendsSongLikeItem;
import com.quavovo.kushow.model.FriendsSongMenuGiftItem;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.model.video.NoData;
import com.quavovo.kushow.model.video.WorkDetailGift;
import com.quavovo.kushow.model.video.WorkDetailTab;
import com.quavovo.kushow.ui.adapter.WorkDetailAdapter;
import com.quavovo.kushow.ui.activity.dub.MouthShowActivity;
import com.quavovo.kushow.ui.activity.video.ChorusDownloadActivity;
import com.quavovo.kushow.ui.activity.video.ShootVideoActivity;
import com.quavovo.kushow.ui.share.SharePopupWindow;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.GiftManager;
import com.quavovo.kushow.util.GiftManager.GiftListener;
import com.quavovo.kushow.util.GiftManager.GiftPurchaseState;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.util.VideoInfoManager;
import com.quavovo.kushow.util.VideoInfoManager.VideoCallback;
import com.quavovo.kushow.http.DownloadManager;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.http.RequestSender.ResultCallback;
import com.quavovo.kushow.views.ChatInputLayout;
import com.quavovo.kushow.views.ChatInputLayout.ChatInputListener;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.DrawableCenterTextView;
import com.quavovo.kushow.views.InterceptRelativeLayout;
import com.quavovo.kushow.views.InterceptRelativeLayout.InterceptListener;
import com.quavovo.kushow.views.ListDialogs;
import com.quavovo.kushow.views.ListDialogs.ListDialogItem;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.ThemedDialog;
import com.quavovo.kushow.views.video.WorkDetailHeadView;
import com.quavovo.kushow.views.video.gift.CountPopWindow;
import com.quavovo.kushow.views.video.gift.GiftInputDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Implements every manager and view callback itself, so all listener registrations in onCreate
 * must be matched by the removals in onDestroy. Otherwise the singletons keep calling a dead
 * activity.
 */
public class WorkDetailActivity extends BasicActivity implements Handler.Callback, TextWatcher,
		View.OnClickListener, EventCallback, PositionCallback, ActionListener,
		ScrollCallback, CommentListener, DubListener, PraiseListener,
		ResultCallback, GiftListener, VideoCallback, ChatInputListener,
		InterceptListener {
	/**
	 * Intent key for a serialized VideoItem. It is read only when the id extra is absent or 0.
	 */
	private static final String EXTRA_VIDEO = "video";
	private static final String EXTRA_VIDEO_ID = "video_id";
	/**
	 * Handler message that re-fetches the work and then posts itself again, forming the periodic
	 * refresh chain.
	 */
	private static final int GET_VIDEO_TIMER = 2;
	/**
	 * Handler message that shows the bottom bar again after the input bar closes.
	 */
	private static final int RESET_HIDE_INPUT = 1;
	WorkDetailHeadView headView;
	GiftInputDialog giftDialog;
	/**
	 * Null until VideoInfoManager returns the work. Most callbacks dereference it, so they rely on
	 * it having been bound first.
	 */
	VideoItem video;
	int videoId;
	LoadingTextView loadingView;
	private RecyclerView recyclerView;
	private WorkDetailAdapter adapter;
	/**
	 * Backing list shared with WorkDetailAdapter. Index 0 is headView, 1 is giftSection, 2 is tab,
	 * and rows from 3 on are comments, likes or emptyData.
	 */
	ArrayList<Object> adapterItems;
	private NoData emptyData;
	/**
	 * When true, the next comment result is appended to the list instead of replacing it.
	 */
	private boolean loadingMoreComments;
	private boolean loadingMoreLikes;
	/**
	 * Read by showEmptyState to mark the no-data row as a load failure rather than an empty list.
	 */
	private boolean likeLoadFailed;
	/**
	 * Local like state used to choose between praise and deleteLike. It is flipped optimistically
	 * on click, before the server answers.
	 */
	private boolean isLiked;
	private WorkDetailGift giftSection;
	private SharePopupWindow sharePopup;
	/**
	 * Header row for the comment/like tab. Its mIsNotSelectFirst flag is true while likes are
	 * shown, and the no-data retry reads it.
	 */
	private WorkDetailTab tab;
	/**
	 * Cached pages of comments, kept so that switching tabs can redraw them without a new request.
	 */
	private ArrayList<FriendsSongCommentItem> comments;
	private ArrayList<FriendsSongLikeItem> likes;
	private ConfirmDialog payDialog;
	private FriendsSongMenuGiftItem selectedGift;
	/**
	 * Count reported by the gift dialog through event 110116. It is reset to 0 whenever the gift
	 * dialog opens.
	 */
	private Integer selectedGiftCount;
	private RelativeLayout bottomLayout;
	private ImageView bottomActionIcon;
	private DrawableCenterTextView commentButton;
	private DrawableCenterTextView giftButton;
	private DrawableCenterTextView likeButton;
	private DrawableCenterTextView shareButton;
	/**
	 * Random tags sent with praise, unlike and like-check requests. A callback is acted on only
	 * when its tag matches the latest one sent, so stale answers are ignored.
	 */
	private int likeRequestId;
	private int unlikeRequestId;
	private int statusRequestId;
	private Random random;
	private CountPopWindow giftDialogWindow;
	/**
	 * Set false by the first successful like-rank result. That result only sets the paging flags
	 * and leaves the visible rows to the comment tab.
	 */
	private boolean firstLoad = true;
	private boolean videoDeleted = false;
	private boolean firstLikeLoad = true;
	/**
	 * False between onPause and onResume. onDubInfoLoaded uses it so that it never starts a new
	 * screen while this one is in the background.
	 */
	private boolean isActive = true;
	/**
	 * Set when the header should refresh its playback. bindVideo consumes it by posting a delayed
	 * refresh, and onStart consumes it by resuming play.
	 */
	private boolean needsHeadRefresh;
	private ConfirmDialog deleteDialog;
	private boolean commentHasMore;
	private boolean likeHasMore;
	private boolean commentLoadFailed;
	private TabType currentTab = TabType.COMMENT;
	private InterceptRelativeLayout interceptLayout;
	private ChatInputLayout chatInputLayout;
	private int textLength;
	private EditText commentInput;
	private int selectionStart;
	private int selectionEnd;
	private ConfirmDialog confirmDeleteDialog;
	/**
	 * Created with this activity as callback, so every message lands in handleMessage.
	 */
	private Handler handler = new Handler(this);
	private boolean isReplying = false;
	/**
	 * Draft reply texts keyed by the id of the comment being replied to.
	 */
	private SparseArray<String> commentDrafts;
	private FriendsSongCommentItem replyComment;
	/**
	 * First visible adapter position seen when scrolling last stopped.
	 */
	private int lastFirstVisiblePosition;
	private FriendsSongCommentItem selectedComment;

	@Override
	public void onActionDone() {
		System.out.println("onLoadMore");
		if (currentTab == TabType.COMMENT) {
			if (comments != null && comments.size() > 0) {
				int commentId = comments.get(comments.size() - 1).mId;
				loadingMoreComments = true;
				checkCommentNetwork();
				CommentManager.getInstance().getComments(video, commentId, 20);
			}
		} else if (currentTab == TabType.LIKE) {
			if (likes != null && likes.size() > 0) {
				loadingMoreLikes = true;
				checkLikeNetwork();
				int start = likes.size();
				PraiseManager.getInstance().loadPraiseRank(video, start, 20);
			}
		}
	}

	@Override
	public void onEvent(ResponseEvent event) {
		switch (event.requestId) {
		case 110116:
			// Cast without a type check, so event 110116 must always carry an Integer.
			selectedGiftCount = (Integer) event.data;
			if (event.extra instanceof FriendsSongMenuGiftItem) {
				selectedGift = (FriendsSongMenuGiftItem) event.extra;
			}
			break;
		case 110117:
			if (giftDialog != null) {
				giftDialog.dismiss();
			}
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case RESET_HIDE_INPUT:
			bottomLayout.setVisibility(View.VISIBLE);
			break;
		case GET_VIDEO_TIMER:
			VideoInfoManager.getInstance().getVideo(videoId, true);
			// Reposts itself, so the work is re-fetched every 60 seconds until onDestroy clears
			// the handler.
			handler.sendEmptyMessageDelayed(GET_VIDEO_TIMER, 60 * 1000);
			break;
		case 17:
			likeButton.setEnabled(true);
			break;
		}
		return true;
	}

	@Override
	public void onHotMusicLoaded(int start, ArrayList<Dub> dubs) {

	}

	@Override
	public void onDownloadProgress(int dubId, int progress) {

	}

	@Override
	public void onDownloadFinished(int dubId, boolean fileExisted) {

	}

	@Override
	public void onDubInfoLoaded(Dub dub) {
		if (dub != null && isActive) {
			Intent intent = new Intent(this, MouthShowActivity.class);
			intent.putExtra("dub_object", dub);
			this.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_detail);
		TitleBarHelper.setup(getToolbar(), this, R.string.work_detail,
				backClickListener);
		random = new Random();
		PraiseManager.getInstance().addListener(this);
		CommentManager.getInstance().addListener(this);
		// The cast picks the GiftListener overload of addListener.
		GiftManager.getInstance().addListener((GiftListener) this);
		VideoInfoManager.getInstance().addCallback(this);
		initData();
		initViews();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.work_detail_more:
			showMoreMenu();
			break;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_work_detail, menu);
		// Kept so the menu's first item can be referenced later.
		moreMenuItem = menu.getItem(0);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PraiseManager.getInstance().removeListener(this);
		EventDispatcher.getInstance().unregister(this);
		CommentManager.getInstance().removeListener(this);
		GiftManager.getInstance().removeListener(this);
		VideoInfoManager.getInstance().removeCallback(this);
		releasePayDialog();
		if (headView != null) {
			headView.release();
		}
		if (sharePopup != null) {
			sharePopup.dismiss();
			sharePopup.release();
		}
		if (giftDialog != null) {
			giftDialog.dismiss();
			giftDialog.release();
		}
		if (handler != null) {
			// This also stops the 60 s refresh chain. handler is null from here on, so nothing
			// may post to it after destroy.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (moreDialog != null) {
			moreDialog.dismiss();
			moreDialog = null;
		}
	}

	@Override
	protected void onStart() {
		// Refreshes the cached user info so the wallet figures shown in the gift dialog are
		// current.
		super.onStart();
		UserInfoCache.getInstance().fetchMyselfInfo(
				new WalletInfoCallback(this), null);
		// Resumes only a header that onStop paused, and clears the flag so the resume happens
		// once.
		if (headView != null && needsHeadRefresh) {
			headView.resumePlay();
			needsHeadRefresh = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The count popup belongs to the gift dialog and is closed separately when the screen
		// stops.
		if (giftDialogWindow != null) {
			giftDialogWindow.dismiss();
		}
		if (headView != null) {
			// Stops playback while the screen is hidden and flags the header to resume in onStart.
			headView.stopPlay(false);
			needsHeadRefresh = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the share popup can finish share flows it started.
		if (sharePopup != null) {
			sharePopup.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void setListeners() {
		// Registers this activity as a watcher, in addition to the CommentTextWatcher added in
		// initViews. This one enforces the 140-word limit in afterTextChanged.
		commentInput.addTextChangedListener(this);
		bottomActionIcon.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		giftButton.setOnClickListener(this);
		likeButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	private void initData() {
		// Builds the initial list as header, gift section, tab and a no-data row, so the screen
		// has content before any load finishes. The dispatcher registration here is removed in
		// onDestroy.
		likes = new ArrayList<FriendsSongLikeItem>();
		comments = new ArrayList<FriendsSongCommentItem>();
		giftSection = new WorkDetailGift();
		adapterItems = new ArrayList<Object>();
		adapter = new WorkDetailAdapter(this, adapterItems, this);
		EventDispatcher.getInstance().register(this, new int[] {
				110116,
				110117 });
		// Uses the application context, so the header view is not tied to this activity's context.
		headView = new WorkDetailHeadView(HSingApplication.getInstance());
		adapterItems.add(headView);
		adapterItems.add(giftSection);
		tab = new WorkDetailTab(0, 0);
		adapterItems.add(tab);
		emptyData = new NoData(R.drawable.ic_no_data,
				R.string.tip_no_comm_data);
		// loadType 1 marks the comment variant of the no-data row. It starts flagged as a comment
		// load failure until the first real result replaces it.
		emptyData.loadType = 1;
		emptyData.isLoadCommentFail = true;
		adapterItems.add(emptyData);
		loadVideoFromIntent();
	}

	private void loadAll() {
		// Starts the like rank and like check, the first comment page and the gift rank. All of
		// them need video to be non-null.
		loadLikes();
		loadComments();
		loadGifts();
	}

	private void loadVideoFromIntent() {
		// Takes the id extra first and otherwise the id of the serialized VideoItem. When neither
		// extra is present, the cast item is null and getId throws.
		Intent intent = getIntent();
		videoId = intent.getIntExtra(EXTRA_VIDEO_ID, 0);
		if (videoId == 0) {
			VideoItem item = (VideoItem) intent.getSerializableExtra(EXTRA_VIDEO);
			videoId = item.getId();
		}
		// A cached item lets loading start at once. When none is returned, loading waits for
		// onVideoInfo, which calls loadAll on its first bind.
		video = VideoInfoManager.getInstance().getVideo(videoId, true);
		if (video != null) {
			// Makes the bind in initViews post a header refresh one second later.
			needsHeadRefresh = true;
		}
		if (video != null) {
			loadAll();
		}
		scheduleHeartbeat();
	}

	private void scheduleHeartbeat() {
		// Removes any pending timer first, so repeated calls keep a single 60-second chain.
		handler.removeMessages(GET_VIDEO_TIMER);
		handler.sendEmptyMessageDelayed(GET_VIDEO_TIMER, 60 * 1000);
	}

	public void loadLikes() {
		// Requests the first 20 likes and separately checks whether the current user liked the
		// work. A fresh random tag lets onLikeChecked ignore older checks.
		checkLikeNetwork();
		PraiseManager.getInstance().loadPraiseRank(video, 0, 20);
		statusRequestId = random.nextInt();
		PraiseManager.getInstance().checkPraise(video, statusRequestId);
	}

	private void loadComments() {
		checkCommentNetwork();
		CommentManager.getInstance().getComments(video, 0, 20);
	}

	private void loadGifts() {
		GiftManager.getInstance().loadGiftRankByCharm(video.getId(), 0, 20);
	}

	private void initViews() {
		// Views and dialogs that need this activity are created here, after initData has filled
		// the adapter list.
		sharePopup = new SharePopupWindow(this);
		giftDialog = new GiftInputDialog(this, this);
		recyclerView = (RecyclerView) findViewById(R.id.refresh_recycler_view);
		// With no item animator, the full-list rebuilds after each load redraw without animation.
		recyclerView.setItemAnimator(null);
		chatInputLayout = (ChatInputLayout) findViewById(R.id.chat_bottombar);
		chatInputLayout.setChatCallback(this);
		interceptLayout = (InterceptRelativeLayout) findViewById(R.id.intercept_main_layout);
		interceptLayout.setWatcher(this);
		interceptLayout.setWatchView(chatInputLayout);
		// The comment text field lives inside the chat input bar, so both watchers attach to that
		// field.
		commentInput = chatInputLayout.editItem.getEditText();
		commentDrafts = new SparseArray<String>();
		commentInput.addTextChangedListener(new CommentTextWatcher());
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		bottomActionIcon = (ImageView) findViewById(R.id.work_bottom_iv);
		commentButton = (DrawableCenterTextView) findViewById(R.id.work_detail_comm_dct);
		giftButton = (DrawableCenterTextView) findViewById(R.id.work_detail_gift_dct);
		likeButton = (DrawableCenterTextView) findViewById(R.id.work_detail_like_dct);
		shareButton = (DrawableCenterTextView) findViewById(R.id.work_detail_share_dct);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);
		adapter.setShowNoData(true);
		adapter.setHeadView(headView);
		adapter.setListener(this);
		recyclerView.setAdapter(adapter);
		recyclerView.setOnScrollListener(new ScrollListener(this));
		// Binds the work if loadVideoFromIntent already found it. Otherwise onVideoInfo binds it
		// later.
		if (video != null) {
			bindVideo(video);
		}
		// Looked up after the bind, so bindVideo does not touch it.
		loadingView = (LoadingTextView) findViewById(R.id.work_detail_loading_tv);
	}

	/**
	 * Stores the trimmed text as a draft for the comment being replied to and moves the cursor to
	 * the end of that text. It acts only while replyComment is set.
	 */
	private class CommentTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (replyComment != null) {
				String text = commentInput.getText().toString().trim();
				// SparseArray.put overwrites, so each reply target keeps just its latest text.
				commentDrafts.put(replyComment.mId, text);
				if (!TextUtils.isEmpty(text)) {
					int length = text.toCharArray().length;
					commentInput.setSelection(length);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	private void bindVideo(VideoItem item) {
		// Every caller, including the 60-second refresh, goes through here, so the adapter, header
		// and like button always show the same item. The like state follows hasLike, where 1 means
		// liked.
		video = item;
		adapter.setVideoItem(video);
		headView.setVideo(video);
		likeButton.setActivated(video.getHasLike() == 1);
		if (video.getHasLike() == 1) {
			isLiked = true;
		} else {
			isLiked = false;
		}
		if (needsHeadRefresh) {
			// The one-second delay gives the header time to lay out before the refresh runs.
			headView.postDelayed(new RefreshWorkDetailRunnable(this), 1000);
			needsHeadRefresh = false;
		}
	}

	@Override
	public void onResult(int which, String result, int page, Object extra) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = s.toString().trim();
		textLength = NumberFormatUtil.countWords(text);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		selectionStart = commentInput.getSelectionStart();
		selectionEnd = commentInput.getSelectionEnd();
		if (textLength > 140 && selectionStart > 0) {
			s.delete(selectionStart - 1, selectionEnd);
			int tempSelection = selectionStart;
			// setText re-enters both watchers. The second pass sees the shortened text, so the
			// trimming settles once the count is within the limit.
			commentInput.setText(s);
			commentInput.setSelection(tempSelection);
			MessageToast.showResource(this, R.string.over_max_word_limit);
		}
	}

	@Override
	public void onPraised(boolean success, int id, int tag) {
		if (video.getId() == id) {
			if (success) {
				if (likeRequestId == tag) {
					loadingMoreLikes = false;
					checkLikeNetwork();
					VideoInfoManager.getInstance().updateVideo(video);
					Logger.info("like", "\u9ede\u8d0a");
				}
			}
		}
	}

	@Override
	public void onLikeDeleted(boolean success, int id, int tag) {
		if (video.getId() == id) {
			if (success) {
				if (unlikeRequestId == tag) {
					loadingMoreLikes = false;
					checkLikeNetwork();
					VideoInfoManager.getInstance().updateVideo(video);
					Logger.info("like", "\u53d6\u6d88\u9ede\u8d0a");
				}
			}
		}
	}

	@Override
	public void onPraiseRankLoaded(boolean success, int id,
			ArrayList<FriendsSongLikeItem> likes, int tag) {
		if (video.getId() == id) {
			if (success) {
				if (firstLikeLoad) {
					firstLikeLoad = false;
				} else {
					// Any result after the first marks the likes tab as selected.
					tab.mIsNotSelectFirst = true;
				}
				if (!loadingMoreLikes) {
					this.likes.clear();
				}
				this.likes.addAll(likes);
				if (firstLoad) {
					firstLoad = false;
					if (likes.size() == 20) {
						adapter.setLoadMoreEnabled(true);
						setHasMore(true, ListType.LIKE);
					} else {
						adapter.setLoadMoreEnabled(false);
						setHasMore(false, ListType.LIKE);
					}
				} else {
					if (loadingMoreLikes) {
						appendItems(likes, ListType.LIKE);
					} else {
						replaceItems(likes, ListType.LIKE);
					}
				}
			} else {
				// A failed first page shows the like no-data row marked as failed. A failed
				// load-more only shows a toast and keeps the rows already shown.
				likeLoadFailed = true;
				if (loadingMoreLikes) {
					MessageToast.showText(this,
							getString(R.string.load_fail_tip));
				} else {
					replaceItems(new ArrayList<FriendsSongLikeItem>(),
							ListType.LIKE);
				}
			}
		}
	}

	@Override
	public void onLikeChecked(boolean success, int id, boolean like, int tag) {
		if (video.getId() == id) {
			if (success) {
				if (statusRequestId == tag) {
					isLiked = like;
					video.setHasLike(like ? 1 : 0);
					bindVideo(video);
				}
			}
		}
	}

	@Override
	public void onCommentPosted(boolean success, int id) {
		if (video.getId() == id) {
			if (success) {
				MessageToast.showToast(getApplicationContext(),
						getResources().getDrawable(R.drawable.ic_), null,
						getString(
								R.string.friends_song_operator_comment_success));
				loadingMoreComments = false;
				checkCommentNetwork();
				CommentManager.getInstance().getComments(video, 0, 20);
				video.setCommentCount(video.getCommentCount() + 1);
				adapter.notifyItemRangeChanged(2, adapterItems.size());
				VideoInfoManager.getInstance().updateVideo(video);
			} else {
				MessageToast.showToast(getApplicationContext(),
						getResources().getDrawable(R.drawable.ic_fail), null,
						getString(
								R.string.friends_song_operator_comment_fail));
			}
		}
	}

	@Override
	public void onCommentDeleted(boolean success, int id) {
		if (video.getId() == id) {
			if (success) {
				MessageToast.showResource(getApplicationContext(),
						R.string.delete_success);
				video.setCommentCount(video.getCommentCount() - 1);
				loadingMoreComments = false;
				checkCommentNetwork();
				CommentManager.getInstance().getComments(video, 0, 20);
				adapter.notifyItemRangeChanged(2, adapterItems.size());
				VideoInfoManager.getInstance().updateVideo(video);
			} else {
				MessageToast.showResource(getApplicationContext(),
						R.string.delete_fail);
			}
		}
	}

	@Override
	public void onCommentsLoaded(boolean success, int id,
			ArrayList<FriendsSongCommentItem> comments) {
		if (video.getId() == id) {
			if (this.comments != null) {
				if (success) {
					tab.mIsNotSelectFirst = false;
					if (!loadingMoreComments) {
						this.comments.clear();
					}
					this.comments.addAll(comments);
					if (loadingMoreComments) {
						appendItems(comments, ListType.COMMENT);
					} else {
						replaceItems(comments, ListType.COMMENT);
					}
				} else {
					commentLoadFailed = true;
					if (loadingMoreComments) {
						MessageToast.showText(this,
								getString(R.string.load_fail_tip));
					} else {
						replaceItems(new ArrayList<FriendsSongCommentItem>(),
								ListType.COMMENT);
					}
				}
			}
		}
	}

	private enum ListType {
		COMMENT, LIKE
	}

	private enum TabType {
		COMMENT, LIKE
	}

	/**
	 * Adds a load-more page below the current rows. An empty page turns paging off. A full page of
	 * 20 keeps it on, while a partial page, such as 13 rows, is added and turns paging off.
	 */
	private void appendItems(ArrayList<?> items, ListType type) {
		int size = items.size();
		boolean fullPage = size % 20 == 0;
		if (size == 0) {
			adapter.setLoadMoreEnabled(false);
			setHasMore(false, type);
		} else if (fullPage) {
			adapterItems.addAll(items);
			setHasMore(true, type);
		} else {
			adapterItems.addAll(items);
			adapter.setLoadMoreEnabled(false);
			setHasMore(false, type);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Records per list whether another page exists.
	 */
	private void setHasMore(boolean hasMore, ListType type) {
		if (type == ListType.COMMENT) {
			commentHasMore = hasMore;
		} else if (type == ListType.LIKE) {
			likeHasMore = hasMore;
		}
	}

	private void replaceItems(ArrayList<?> items, ListType type) {
		// Rebuilds the list as header, gift section, tab and then the given rows. An empty list
		// goes to showEmptyState instead. Paging is enabled only when the row count is a multiple
		// of 20, so 20 rows enables it and 7 rows disables it.
		int size = items.size();
		boolean fullPage = size % 20 == 0;
		if (size == 0) {
			showEmptyState(type);
		} else if (fullPage) {
			adapterItems.clear();
			adapterItems.add(headView);
			adapterItems.add(giftSection);
			adapterItems.add(tab);
			adapterItems.addAll(items);
			adapter.setShowNoData(false);
			adapter.setLoadMoreEnabled(true);
			setHasMore(true, type);
		} else {
			adapterItems.clear();
			adapterItems.add(headView);
			adapterItems.add(giftSection);
			adapterItems.add(tab);
			adapterItems.addAll(items);
			adapter.setShowNoData(false);
			adapter.setLoadMoreEnabled(false);
			setHasMore(false, type);
		}
		adapter.notifyDataSetChanged();
	}

	private void showEmptyState(ListType listType) {
		// Leaves the three fixed rows and a single no-data row for the given list. The row is
		// rebuilt each time so that it carries the current failure flag, with loadType 1 for
		// comments and 2 for likes.
		adapterItems.clear();
		adapterItems.add(headView);
		adapterItems.add(giftSection);
		adapterItems.add(tab);
		if (listType == ListType.COMMENT) {
			emptyData = new NoData(R.drawable.ic_no_data,
					R.string.tip_no_comm_data);
			emptyData.loadType = 1;
			if (commentLoadFailed) {
				emptyData.isLoadCommentFail = true;
			} else {
				emptyData.isLoadCommentFail = false;
			}
		} else if (listType == ListType.LIKE) {
			emptyData = new NoData(R.drawable.ic_no_data,
					R.string.tip_no_like_data);
			emptyData.loadType = 2;
			if (likeLoadFailed) {
				emptyData.isLoadLikeFail = true;
			} else {
				emptyData.isLoadLikeFail = false;
			}
		}
		adapterItems.add(emptyData);
		adapter.setShowNoData(true);
		adapter.setLoadMoreEnabled(false);
		setHasMore(false, listType);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Called before each comment request. When offline, it shows a toast and the comment no-data
	 * row, but the caller still sends its request.
	 */
	public void checkCommentNetwork() {
		boolean available = NetworkUtils.isNetworkConnected();
		if (!available) {
			MessageToast.showResource(this, R.string.net_is_invalid_tip);
			showEmptyState(ListType.COMMENT);
		}
	}

	/**
	 * The like-list counterpart of checkCommentNetwork.
	 */
	public void checkLikeNetwork() {
		boolean available = NetworkUtils.isNetworkConnected();
		if (!available) {
			MessageToast.showResource(this, R.string.net_is_invalid_tip);
			showEmptyState(ListType.LIKE);
		}
	}

	@Override
	public void onGiftMenuLoaded(boolean success,
			ArrayList<FriendsSongMenuGiftItem> gifts,
			ArrayList<FriendsSongMenuGiftItem> dyngifts) {

	}

	@Override
	public void onGiftSent(int resultCode, JSONObject resultItem,
			int giftSendCount, int coinCost, int balanceCost) {
		if (isFinishing()) {
			return;
		}
		if (resultCode == 0) {
			MessageToast.showResource(this, R.string.send_gift_success);
			giftDialog.dismiss();
			GiftManager.getInstance().loadGiftRankByCharm(video.getId(), 0, 20);
			UserInfo user = UserInfoCache.getInstance().getMyUserInfo();
			user.getWallet().setBalance((user.getWallet().getBalance() - balanceCost));
			user.coin = user.coin - coinCost;
			if (giftDialog != null) {
				giftDialog.setBalance(user.getWallet().getBalance());
				giftDialog.setCoin(user.coin);
			}
			UserInfoCache.getInstance().updateUserInfo(user);
			video.setGiftCount(video.getGiftCount() + giftSendCount);
			VideoInfoManager.getInstance().updateVideo(video);
		} else if (resultCode == 10004) {
			MessageToast.showResource(this, R.string.error_10004);
		} else if (resultCode == 10022) {
			showPayDialog();
		} else if (resultCode == 10020) {
			MessageToast
					.showResource(this, R.string.cant_send_gift_by_yourself);
		}
	}

	@Override
	public void onUserRankLoaded(boolean success,
			ArrayList<FriendsSongMenuGiftItem> gifts, int start, int total) {
	}

	@Override
	public void onRankLoaded(boolean success,
			ArrayList<FriendsSongGiftItem> gifts) {
		if (success) {
			giftSection.giftList.clear();
			giftSection.giftList.addAll(gifts);
			adapter.notifyItemChanged(1);
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		if (newState == RecyclerView.SCROLL_STATE_IDLE) {
			int firstVisibleItem = ((LinearLayoutManager) recyclerView
					.getLayoutManager()).findFirstVisibleItemPosition();
			if (firstVisibleItem != lastFirstVisiblePosition) {
				if (firstVisibleItem == 0) {
				}

			}
			lastFirstVisiblePosition = firstVisibleItem;
		}
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

	}

	@Override
	public void onSend(String text) {
		currentTab = TabType.COMMENT;
		if (isReplying) {
			sendComment(selectedComment);
		} else {
			sendComment(null);
		}
		intercept();
	}

	@Override
	public void onInputTouched() {

	}

	@Override
	public boolean intercept() {
		chatInputLayout.close();
		handler.obtainMessage(RESET_HIDE_INPUT);
		handler.sendMessageDelayed(handler.obtainMessage(RESET_HIDE_INPUT),
				200);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the emoji panel, then an open input bar, and only then leaves the
		// screen.
		if (chatInputLayout.emojiLayout.getVisibility() == View.VISIBLE) {
			chatInputLayout.emojiLayout.setVisibility(View.GONE);
			return;
		} else if (chatInputLayout.getVisibility() == View.VISIBLE) {
			// The input bar is visible from the start under the bottom bar; only an input opened
			// by showCommentInput (bottom bar hidden) takes this press instead of closing the screen.
			boolean inputOpen = bottomLayout.getVisibility() != View.VISIBLE;
			intercept();
			if (inputOpen) {
				return;
			}
		}
		// Event 9501 tells other screens that this work, identified by videoId, was deleted.
		if (videoDeleted) {
			ResponseEvent event = new ResponseEvent(9501);
			event.extraInfo = videoId;
			event.success = true;
			EventDispatcher.getInstance().post(event);
		}
		super.onBackPressed();
	}

	private void showCommentInput(String nick) {
		// A non-null nick makes the hint address that user, and null gives the plain comment hint.
		// Hiding the bottom bar is what onBackPressed later checks to tell that the input is open.
		if (nick != null) {
			commentInput.setHint(getString(R.string.friends_song_comment_layout_answer) + " @" + nick + ":");
		} else {
			commentInput.setHint(R.string.comment_hint);
		}
		bottomLayout.setVisibility(View.GONE);
		chatInputLayout.showInput(true, false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.work_detail_comm_dct:
			if (!needLogin()) {
				isReplying = false;
				showCommentInput(null);
			}
			break;
		case R.id.work_detail_gift_dct:
			if (!needLogin()) {
				selectedGift = null;
				selectedGiftCount = 0;
				UserInfo userInfo = UserInfoCache.getInstance().getMyUserInfo();
				int myBalance = userInfo.getWallet().getBalance();
				int myCoin = userInfo.coin;
				giftDialog.setBalance(myBalance);
				giftDialog.setCoin(myCoin);
				showGiftDialog();
			}
			break;
		case R.id.work_detail_share_dct:
			if (!needLogin()) {
				showSharePopup(video);
			}
			break;
		case R.id.work_detail_like_dct:
			if (!needLogin()) {
				// Locks the like button for 500 ms to throttle repeated taps. Message 17 unlocks
				// it.
				handler.sendEmptyMessageDelayed(17, 500);
				likeButton.setEnabled(false);
				tab.mIsNotSelectFirst = true;
				currentTab = TabType.LIKE;
				Logger.info("like", "" + isLiked);
				if (isLiked) {
					// Unlike is applied locally before the server answers: the user's row is
					// removed from the cached likes, the icon is switched and the praise count is
					// lowered by one. onLikeDeleted only confirms the change.
					unlikeRequestId = random.nextInt(10000);
					PraiseManager.getInstance().deleteLike(video,
							unlikeRequestId);
					int index = -1;
					for (int i = 0; i < likes.size(); i++) {
						if (likes.get(i).mUserInfo.uid == HSingApplication
								.getInstance().getUid()) {
							index = i;
							break;
						}
					}
					if (index != -1) {
						likes.remove(index);
					}
					replaceItems(likes, ListType.LIKE);
					Drawable topDraw = ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_work_detail_good);
					topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
					likeButton.setCompoundDrawables(null, topDraw, null, null);
					video.setPraiseCount(video.getPraiseCount() - 1);
					adapter.notifyItemRangeChanged(2, adapterItems.size());
					isLiked = false;
				} else {
					// Like is applied locally before the server answers. The user's row is added
					// at the top unless a row with their uid is already cached, the icon becomes
					// the checked one and the praise count rises by one.
					likeRequestId = random.nextInt(10000);
					PraiseManager.getInstance().praise(video,
							likeRequestId);
					FriendsSongLikeItem item = new FriendsSongLikeItem();
					item.mUserInfo = UserInfoCache.getInstance()
							.getMyUserInfo();
					boolean foundItem = false;
					for (int i = 0; i < likes.size(); i++) {
						if (likes.get(i).mUserInfo.uid == HSingApplication
								.getInstance().getUid()) {
							foundItem = true;
							break;
						}
					}
					if (!foundItem) {
						likes.add(0, item);
					}
					replaceItems(likes, ListType.LIKE);
					Drawable checked = ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_work_detail_good_checked);
					checked.setBounds(0, 0, checked.getMinimumWidth(), checked.getMinimumHeight());
					likeButton.setCompoundDrawables(null, checked, null, null);
					video.setPraiseCount(video.getPraiseCount() + 1);
					adapter.notifyItemRangeChanged(2, adapterItems.size());
					isLiked = true;
				}

			}
			break;
		case R.id.work_bottom_iv:
			// The action depends on the work's type. Type 1 opens chorus download for the work
			// named by its chorus id, type 2 opens it for this work, and other types do nothing.
			switch (video.getType()) {
			case 0:
				// Type 0 with vtype 0 opens shooting. Any other vtype loads the lyric first, and
				// onDubInfoLoaded opens MouthShowActivity once the dub arrives.
				if (video.getVtype() == 0) {
					startActivity(new Intent(this, ShootVideoActivity.class));
				} else {
					DubManager.getInstance().addListener(this);
					DubManager.getInstance().fetchDubInfo(video.getMusic());
				}
				break;
			case 1:
				// Passes the cached chorus item, which can be null, together with the chorus id.
				VideoItem chorusItem = VideoInfoManager.getInstance().getVideo(
						video.getChorus_id(), true);
				Intent intent = new Intent(this, ChorusDownloadActivity.class);
				intent.putExtra("extra_data", chorusItem);
				intent.putExtra("extra_mv_id", video.getChorus_id());
				startActivity(intent);
				break;
			case 2:
				Intent intent2 = new Intent(this, ChorusDownloadActivity.class);
				intent2.putExtra("extra_data", video);
				startActivity(intent2);
				break;
			}
			break;
		}
	}

	@Override
	public void onPositionChanged(int id, int position) {
		switch (id) {
		case R.id.bottom_layout_send_gift_tv:
			if (!isNetworkUnavailable()) {
				if (selectedGift == null) {
					MessageToast
							.showResource(this, R.string.please_select_gift);
					return;
				}
				// Sends the gift only when both currencies are enough. A coin shortage shows a
				// toast, and a balance shortage offers the pay dialog.
				GiftPurchaseState purchaseState = GiftManager.getInstance()
						.checkAffordability(selectedGift,
								selectedGiftCount.intValue());
				if (purchaseState == GiftPurchaseState.COIN_NOT_ENOUGH) {
					MessageToast.showResource(this, R.string.error_10004);
				} else if (purchaseState == GiftPurchaseState.BALANCE_NOT_ENOUGH) {
					showPayDialog();
				} else if (purchaseState == GiftPurchaseState.BOTH_ENOUGH) {
					GiftManager.getInstance().sendGift(selectedGiftCount.intValue(),
							video, selectedGift);
				}
			}
			break;
		case R.id.gift_input_head_gotopay_tv:
			ActivityUtil.openWallet(this);
			break;
		case R.id.include_comm_and_good_comm_rlayout:
			// Switching tabs redraws from the cached lists without a new request. Target positions
			// 1 and 2 tell the adapter which tab to show.
			adapter.setLoadMoreEnabled(true);
			adapter.setTargetPosition(1);
			loadingMoreComments = false;
			tab.mIsNotSelectFirst = false;
			currentTab = TabType.COMMENT;
			if (loadingMoreComments) {
				appendItems(comments, ListType.COMMENT);
			} else {
				replaceItems(comments, ListType.COMMENT);
			}
			break;
		case R.id.include_comm_and_good_good_rlayout:
			adapter.setLoadMoreEnabled(true);
			adapter.setTargetPosition(2);
			loadingMoreLikes = false;
			tab.mIsNotSelectFirst = true;
			currentTab = TabType.LIKE;
			if (loadingMoreLikes) {
				appendItems(likes, ListType.LIKE);
			} else {
				replaceItems(likes, ListType.LIKE);
			}
			break;
		case R.id.layout_no_data_img:
			// The retry on the no-data row reloads the first page of whichever list the tab shows.
			if (tab.mIsNotSelectFirst) {
				PraiseManager.getInstance().loadPraiseRank(video, 0, 20);
			} else {
				CommentManager.getInstance().getComments(video, 0, 20);
			}
			break;
		case R.id.item_comment_roundImg:
			Object object = adapterItems.get(position);
			if (object instanceof FriendsSongCommentItem) {
				selectedComment = (FriendsSongCommentItem) object;
				openUserSpace(selectedComment.mSender.uid);
			}
			break;
		case R.id.item_comment_rlayout:
			Object object2 = adapterItems.get(position);
			if (object2 instanceof FriendsSongCommentItem) {
				selectedComment = (FriendsSongCommentItem) object2;
				// Tapping one's own comment offers deletion. Tapping anyone else's opens a reply
				// addressed to the sender's nick.
				if (selectedComment.mSender.uid == HSingApplication
						.getInstance().getUid()) {
					showDeleteCommentDialog(position);
				} else {
					isReplying = true;
					showCommentInput(selectedComment.mSender.nick);
				}
			}
			break;
		}
	}

	/**
	 * Returns true and shows a toast when offline. Callers skip their action in that case.
	 */
	private boolean isNetworkUnavailable() {
		if (!NetworkUtils.isNetworkConnected()) {
			MessageToast.showResource(this, R.string.net_is_invalid_tip);
			return true;
		}
		return false;
	}

	@Override
	public void onVideoInfo(int resultCode, int id, VideoItem video,
			Object extra) {
		if (resultCode == 0) {
			if (videoId == id) {
				boolean firstBind = this.video == null;
				bindVideo(video);
				if (firstBind) {
					loadAll();
				}
			}
		}
		if (videoId == id && resultCode == 10010) {
			MessageToast.showResource(this, R.string.work_not_exists);
			finish();
		}
	}

	@Override
	public void onVideoDeleted(boolean success, int id) {
		// Cancels any download of the deleted work, then leaves through onBackPressed with
		// videoDeleted set, so the deletion event is posted.
		if (success) {
			DownloadManager.getInstance().cancelDownload(id);
			loadingView.hide();
			MessageToast.showResource(this, R.string.work_delete_complete);
			videoDeleted = true;
			onBackPressed();
		}
	}

	private void sendComment(FriendsSongCommentItem replyToItem) {
		// A top-level comment is posted with 0 as uid and comment id and no quoted content. A
		// reply passes the sender's uid, the comment id and the quoted text.
		String content = commentInput.getText().toString().trim();
		if (replyToItem == null) {
			CommentManager.getInstance().postComment(video, 0, 0, null, content);
		} else {
			CommentManager.getInstance().postComment(video,
					replyToItem.mSender.uid, replyToItem.mId,
					replyToItem.mContent, content);
		}
	}

	private void showDeleteCommentDialog(int position) {
		// A new dialog is built each time, so position refers to the row tapped this time.
		confirmDeleteDialog = new ConfirmDialog(this);
		confirmDeleteDialog.setTextSize(17);
		confirmDeleteDialog.setContentResource(R.string.confirm_delete);
		confirmDeleteDialog.setNegativeButton(getString(R.string.cancel),
				new WorkDetailCloseDialogListener(this));
		confirmDeleteDialog.setPositiveButton(getString(R.string.sure),
				new DeleteCommentListener(this, position));
		confirmDeleteDialog.create();
		confirmDeleteDialog.show();
	}

	public void showSharePopup(VideoItem video) {
		// Shows the popup at once and attaches a 72 by 72 cover thumbnail when it loads, unless
		// the activity is finishing by then. The image is cached on disk but not in memory.
		sharePopup.bindVideo(video);

		DisplayImageOptions option = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The cover is always taken from the displayed work, not from the argument
		ImageLoader.getInstance().loadImage(this.video.getCover_img(),
				new ImageSize(72, 72), option, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap sharePic) {
						if (sharePic != null && !isFinishing()) {
							sharePopup.setShareBitmap(sharePic);
						}
					}
				});
		sharePopup.showAtLocation(shareButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void showGiftDialog() {
		giftDialog.showAtLocation(shareButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// The count popup exists only after the dialog is shown, so it is read here for onStop to
		// close.
		giftDialogWindow = giftDialog.getCountPopWindow();
	}

	private ConfirmDialog createPayDialog(final Context context) {
		// Built with this activity, while context is used only for the button labels.
		payDialog = new ConfirmDialog(this);
		payDialog.setTextSize(17);
		payDialog.setContentResource(R.string.error_10022);
		payDialog.setNegativeButton(context.getString(R.string.no),
				new WorkDetailDismissDialogListener(this));
		payDialog.setPositiveButton(context.getString(R.string.go_to_pay),
				new WorkDetailConfirmListener(this));
		return payDialog;
	}

	public void showPayDialog() {
		// Created lazily and reused. A second call while the dialog is visible does nothing.
		if (payDialog == null) {
			payDialog = createPayDialog(this);
		}
		if (!payDialog.isShowing()) {
			payDialog.show();
		}
	}

	public void dismissPayDialog() {
		if (payDialog != null) {
			payDialog.dismiss();
		}
	}

	public void releasePayDialog() {
		// Clearing the field makes the next showPayDialog build a new dialog.
		dismissPayDialog();
		payDialog = null;
	}
	ThemedDialog moreDialog;
	private List<ListDialogItem> menuItems;
	private MenuItem moreMenuItem;

	private void showMoreMenu() {
		// Menu items are built once, on first open. The first item is delete for the owner's work
		// and report otherwise, with 0 as its id, and cancel uses -1. The dialog is also cached,
		// and onDestroy dismisses it.
		if (menuItems == null) {
			menuItems = new ArrayList<ListDialogs.ListDialogItem>();
			if (video.getUid() == HSingApplication.getInstance().getUid()) {
				menuItems.add(new ListDialogItem(getString(R.string.work_delete_item), false, 0));
			} else {
				menuItems.add(new ListDialogItem(getString(R.string.work_detail_report), false, 0));
			}
			menuItems.add(new ListDialogItem(getString(R.string.cancel), false, -1));
		}
		if (moreDialog == null) {
			moreDialog = ListDialogs.createListDialog(this, menuItems, new WorkDetailMenuItemClickListener(this));
		}
		moreDialog.show();
	}
	final void reportVideo() {
		// Opens the report page in a web view with the work's owner uid and work id as extras.
		if (video != null) {
			int toUid = video.getUid();
			int videoId = video.getId();
			Intent it = new Intent(this, BaseWebViewActivity.class);
			it.putExtra("actionbar_title",
					getString(R.string.report_complain));
			it.putExtra("base_webview_url", ApiUrls.reportVideoUrl);
			it.putExtra("extra_target_uid", toUid);
			it.putExtra("extra_target_vid", videoId);
			startActivity(it);
		}
	}

	final void showDeleteConfirm() {
		// The positive button goes to WorkDetailDeleteConfirmListener and the negative button to
		// WorkDetailNoopDialogListener.
		deleteDialog = new ConfirmDialog(this);
		deleteDialog.setTextSize(17);
		deleteDialog.setContent(getString(R.string.work_delete_ask));
		deleteDialog.setPositiveButton(getString(R.string.sure),
				new WorkDetailDeleteConfirmListener(this));
		deleteDialog.setNegativeButton(getString(R.string.no),
				new WorkDetailNoopDialogListener(this));
		deleteDialog.create();
		deleteDialog.show();
	}
}
