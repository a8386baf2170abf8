/*
 * Binds a feed of video works into RecyclerView rows and runs a single play slot, held in
 * playingPosition and playingHolder. Each VideoItem carries a numeric state. play, pauseVideo,
 * player callbacks and clicks write a new state and call notifyItemChanged, and bindVideoItem then
 * applies that state to the row's views and its ExoVideoView. autoPlayVisible picks the row to
 * play when scrolling settles, based on how much of each square video is on screen. Likes go
 * through PraiseManager with a random token per request, and follows go through RelationManager
 * with results arriving by EventDispatcher. release must be called to detach from those
 * singletons.
 */
package com.quavovo.kushow.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.api.PraiseManager;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.FriendsSongLikeItem;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.ui.activity.UserSpaceActivity;
import com.quavovo.kushow.ui.activity.WorkDetailActivity;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.ShareManager;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.util.TimeFormatter;
import com.quavovo.kushow.util.VideoInfoManager;
import com.quavovo.kushow.http.DownloadExecutor;
import com.quavovo.kushow.http.DownloadManager;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.manager.ListenVideoManager;
import com.quavovo.kushow.views.ClickableLinkSpan;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.FocusBtn;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.RoundImageView;
import com.quavovo.kushow.widget.exo.ExoVideoView;
import com.quavovo.kushow.widget.exo.PlayerCallbacks;

import java.util.ArrayList;
import java.util.Random;

/**
 * Adapter positions are the data index plus getHeaderCount(). Every notifyItemChanged call here
 * adds that offset, while view tags and playingPosition hold data indexes.
 */
public class FriendsWorksAdapter extends LoadMoreRecyclerAdapter<VideoItem> implements
        View.OnClickListener,
        EventDispatcher.EventCallback,
        PraiseManager.PraiseListener,
        DownloadExecutor.DownloadListener,
        PlayerCallbacks.PlaybackListener {

    private Activity activity;
    protected LayoutInflater inflater;
    /**
     * Built on the first unfollow prompt and reused for every later one.
     */
    private ConfirmDialog cancelFocusDialog;

    private WorkViewHolder currentHolder;
    /**
     * The holder bound in state 11 for the slot item; download progress and finish callbacks write
     * into it, so it has to match playingPosition.
     */
    private WorkViewHolder playingHolder;

    /**
     * Data index of the row whose follow button was last tapped; PositiveDialogCallback reads it
     * to unfollow the right user.
     */
    int focusPosition;
    private ArrayList<VideoItem> videoItems;

    /**
     * Data index of the item that holds the play slot, or -1 for none. play() and pauseVideo()
     * also accept -100 to mean the current slot, and binding the slot item in state 1 or 5 writes -100
     * here.
     */
    private int playingPosition = -1;

    /**
     * False while a like or unlike request is in flight, so further like taps do nothing until
     * onPraised or onLikeDeleted runs.
     */
    private boolean likeEnabled = true;
    /**
     * Random tokens of the latest like and unlike requests; the callbacks ignore results whose
     * token does not match.
     */
    private int likeToken;
    private int unlikeToken;
    private int requestToken;
    private boolean headerVisible = false;
    /**
     * Counts binds in states 4, 12 and 13 since the last bind in state 5; state 4 uses it to
     * decide whether to report a listen.
     */
    private int playedCount;

    /**
     * Each holder that has been bound, so releaseHolders can free its player; null after release.
     */
    private ArrayList<WorkViewHolder> holders = new ArrayList<WorkViewHolder>();

    /**
     * With a fixed seed, each new adapter draws the same token sequence.
     */
    private Random random = new Random(10000L);
    /**
     * Id of the item last bound in state 4, compared so the same item is not reported twice in a
     * row.
     */
    private int lastItemId;


    public FriendsWorksAdapter(ArrayList<VideoItem> videoItems, Activity activity, View view) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(HSingApplication.getInstance());
        this.videoItems = videoItems;

        // Both registrations keep this adapter referenced by singletons until release removes
        // them.
        PraiseManager.getInstance().addListener(this);
        // 3103 and 3203 are the request ids passed to focusAsync and unfocusAsync; 8001 is
        // registered too but reaches the default case in onEvent.
        int[] requests = new int[]{
                3103,
                3203,
                8001
        };
        EventDispatcher.getInstance().register(this, requests);

        setItems(videoItems);
    }

    @Override
    public void release() {
        super.release();
        PraiseManager.getInstance().removeListener(this);
        EventDispatcher.getInstance().unregister(this);
        releaseHolders();
        activity = null;
        playingHolder = null;
        holders = null;
        currentHolder = null;
    }

    /**
     * Frees the player in each tracked holder and forgets them; does nothing once release has set
     * holders to null.
     */
    public void releaseHolders() {
        if (holders != null) {
            for (WorkViewHolder holder : holders) {
                holder.videoView.release();
            }
            holders.clear();
        }
    }

    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
    }

    /**
     * All content rows share one layout, so a single view type is returned.
     */
    @Override
    public int getContentViewType(int position) {
        return -101;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = inflater.inflate(R.layout.item_list_focus_video, viewGroup, false);
        return new WorkViewHolder(itemView);
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindVideoItem((WorkViewHolder) viewHolder, position);
    }

    /**
     * Sets every part of the row from the item on each bind, because holders are reused across
     * items and a view left unset would keep the previous item's value.
     */
    protected void bindVideoItem(WorkViewHolder holder, int position) {
        currentHolder = holder;
        // The contains check keeps each holder in the list once, however often it is rebound.
        if (holders.contains(holder) == false) {
            holders.add(holder);
        }
        final VideoItem item = getItem(position);
        requestToken = random.nextInt();

        ImageLoader.getInstance().displayImage(item.mUserInfo.headImg, holder.headImg, HSingApplication.avatarDisplayOptions);
        holder.headImg.setAnchorIcon(item.mUserInfo.getIdentity_icon());
        holder.headImg.setTag(position);
        holder.headImg.setOnClickListener(this);
        holder.nameText.setText(item.mUserInfo.nick);
        // Medal icons are added on each bind, so the old ones are removed first to keep them from
        // stacking on a reused row.
        holder.medalLayout.removeAllViews();
        final int[] medals = item.mUserInfo.getMedals();
        if (medals != null) {
            for (int medalType : medals) {
                ImageView imageView = new ImageView(activity);
                // addView gives the child LinearLayout params, which makes the cast valid; they
                // are then edited in place to a 16dp square with a 5.33dp left gap.
                holder.medalLayout.addView(imageView);
                LinearLayout.LayoutParams medalParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                medalParams.height = DisplayUtil.dpToPx(HSingApplication.getInstance(), 16f);
                medalParams.width = DisplayUtil.dpToPx(HSingApplication.getInstance(), 16f);
                medalParams.gravity = Gravity.CENTER_VERTICAL;
                medalParams.leftMargin = DisplayUtil.dpToPx(HSingApplication.getInstance(), 5.33f);
                // Needed because the params were changed after the view was added.
                imageView.requestLayout();
                ImageLoader.getInstance().displayImage(ApiUrls.medalImageUrl + medalType + "/small.png", imageView,
                        HSingApplication.smallMedalDisplayOptions);
            }
        }
        holder.rankText.setText(String.format(HSingApplication.getInstance().getString(R.string.level_d), item.mUserInfo.userLv));
        holder.durationText.setText(TimeFormatter.formatRelative(HSingApplication.getInstance(), item.getCreateAt()));
        holder.playCountText.setText(String.format(HSingApplication.getInstance().getString(R.string.play_count),
                NumberFormatUtil.formatCount(item.getListenCount())));

        // 去掉desc首尾空白并合并连续换行
        String desc = item.getDesc();
        // Pairs are collapsed first because "\r\n\r\n" has no two equal characters side by side.
        // For example, "a\r\n\r\nb" becomes "a\r\nb" and "a\n\n\nb" becomes "a\nb". getDesc must
        // not return null here.
        desc = desc.trim().replaceAll("(\r\n){2,}", "\r\n")
                .replaceAll("\r{2,}", "\r")
                .replaceAll("\n{2,}", "\n");
        // Writing the text back means later binds and the detail screen opened from this item see
        // the cleaned text.
        item.setDesc(desc);

        // The description is shown plain only when both vtype and type are 0; every other case
        // puts a clickable tag before it.
        if ((item.getVtype() == 0) && (item.getType() == 0)) {
            holder.mouthTagLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(item.getDesc())) {
                holder.descText.setVisibility(View.GONE);
            } else {
                holder.descText.setVisibility(View.VISIBLE);
                holder.descText.setText(item.getDesc());
            }
        } else {
            holder.descText.setVisibility(View.VISIBLE);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            String tagString = null;
            // 注：0为嘴秀，1为MV
            if (item.getType() == 0) {
                // 设置上方文字
                holder.mouthTagLayout.setVisibility(View.VISIBLE);
                holder.tabImg.setVisibility(View.VISIBLE);
                holder.tabText.setText(activity.getString(R.string.mouth_show));
                // Type 0 tags with the item's name and passes the item's music to the span.
                tagString = String.format(activity.getString(R.string.work_tag), item.getName());
                spannableStringBuilder.append(tagString);
                spannableStringBuilder.setSpan(
                        new ClickableLinkSpan(activity, item.getMusic()),
                        0, tagString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Type 1 shows the MV label without the tab icon, and any other type hides the
                // label row; both use the same fixed tag text.
                if (item.getType() == 1) {
                    // 设置上方文字
                    holder.mouthTagLayout.setVisibility(View.VISIBLE);
                    holder.tabImg.setVisibility(View.GONE);
                    holder.tabText.setText(activity.getString(R.string.MV_show));
                } else {
                    holder.mouthTagLayout.setVisibility(View.GONE);
                }
                tagString = String.format(activity.getString(R.string.work_tag), activity.getString(R.string.idol_i_come));
                spannableStringBuilder.append(tagString);
                spannableStringBuilder.setSpan(
                        new ClickableLinkSpan(activity),
                        0, tagString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableStringBuilder.append(item.getDesc());
            holder.descText.setText(spannableStringBuilder);
            // LinkMovementMethod routes taps to the ClickableLinkSpan; without it the tag would
            // not respond.
            holder.descText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        holder.descText.setTag(position);
        holder.descText.setOnClickListener(this);

        // 关注用户
        if (RelationManager.getInstance().isFocused(item.getUid())) {
            holder.focusBtn.setVisibility(View.INVISIBLE);
        } else {
            if (item.getUid() != HSingApplication.getInstance().getUid()) {
                holder.focusBtn.setVisibility(View.VISIBLE);
                holder.focusBtn.setType(2);
            } else {
                holder.focusBtn.setVisibility(View.INVISIBLE);
            }
        }
        holder.focusBtn.setTag(position);
        holder.focusBtn.setOnClickListener(this);

        holder.likeText.setText(NumberFormatUtil.formatCount(item.getPraiseCount()));
        holder.likeText.setTag(position);
        holder.likeText.setOnClickListener(this);
        if (item.getHasLike() == 1) {//The song is liked by current user
            holder.likeText.setSelected(true);
        } else {
            holder.likeText.setSelected(false);
        }

        holder.commentText.setText(NumberFormatUtil.formatCount(item.getCommentCount()));
        holder.commentText.setTag(position);
        holder.commentText.setOnClickListener(this);

        holder.shareText.setTag(position);
        holder.shareText.setOnClickListener(this);

        // The video area is a square whose side is the screen width, which is the geometry
        // autoPlayVisible relies on.
        ViewGroup.LayoutParams videoViewParams = holder.videoView.getLayoutParams();
        videoViewParams.height = DisplayUtil.getScreenWidth(HSingApplication.getInstance());
        videoViewParams.width = videoViewParams.height;
        // Clearing first stops a reused row from showing the previous item's cover until the new
        // image loads.
        holder.coverImg.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(item.getCover_img(), holder.coverImg, HSingApplication.blankDisplayOptions);

        holder.videoView.setType(item.getType());
        holder.videoView.setListener(this);
        holder.videoView.setTag(position);
        holder.videoView.setOnClickListener(this);
        holder.videoView.videoHeight = position;
        holder.videoView.videoWidth = item.getUid();
        holder.headLayout.setTag(position);
        holder.headLayout.setOnClickListener(this);

        // States reach this switch from play (11), pauseVideo (12 manual, 13 automatic),
        // onPlaybackStateChanged and the item data.
        switch (item.mState) {
            case 1:
                // When the slot item is rebound in state 1 or 5, the slot becomes -100, so
                // onPlaybackStateChanged no longer writes states into it.
                if (playingPosition == position) {
                    playingPosition = -100;
                }
                holder.coverImg.setVisibility(View.VISIBLE);
                holder.playImg.setVisibility(View.VISIBLE);
                break;
            // These states leave the row's views as they are.
            case 3:
            case 14:
                break;
            case 4:
                // Shows the texture and hides the cover, play icon and spinner.
                holder.coverImg.setVisibility(View.INVISIBLE);
                holder.playImg.setVisibility(View.INVISIBLE);
                holder.textureView.setVisibility(View.VISIBLE);
                holder.loadingImg.clearAnimation();
                holder.loadingImg.setVisibility(View.INVISIBLE);
                holder.loadingText.setVisibility(View.INVISIBLE);
                // playedCount++ runs on every state-4 bind. A listen is reported on the first one
                // after a reset, or when a different item reaches state 4. Example: item 7 bound
                // twice reports once; then item 9 reports because lastItemId is 7.
                if (playedCount++ == 0 || lastItemId != item.getId()) {
                    ListenVideoManager.getInstance().requestListenVideo(item.getId(), 1);
                }
                lastItemId = item.getId();
                break;
            case 5:
                playedCount = 0;
                if (playingPosition == position) {
                    playingPosition = -100;
                }
                holder.coverImg.setVisibility(View.VISIBLE);
                holder.playImg.setVisibility(View.VISIBLE);
                break;
            case 11:
                // Claims the slot for this holder and starts loading. With video play enabled the
                // source is set at once. Otherwise the file is downloaded into the friends video
                // directory with this adapter as listener, and onFinish sets the source later.
                playingHolder = holder;
                holder.downloadProgress = 0;
                playingPosition = position;
                if (StatsReporter.isVideoPlayEnabled()) {
                    holder.videoView.setVideoSource(item.getId(), item.getPath(), item.getId() + ".v");
                } else {
                    DownloadManager.getInstance().startDownload(item.getPath(), item.getId(), item.getId() + ".v",
                            PathUtils.getFriendsVideoDir(), this, false, true);
                }
                holder.playImg.setVisibility(View.INVISIBLE);
                // The percent text shows only on the download path, where onProgress fills it.
                if (StatsReporter.isVideoPlayEnabled() == false) {
                    holder.loadingText.setVisibility(View.VISIBLE);
                }
                holder.loadingImg.setVisibility(View.VISIBLE);
                holder.loadingImg.startAnimation(AnimationUtils.loadAnimation(HSingApplication.getInstance(), R.anim.set_progressbar));
                break;
            case 12:
                // A manual pause keeps the current frame and hides the spinner; state 13 below
                // also stops the player and brings the cover back.
                playedCount++;
                holder.videoView.pause();
                holder.playImg.setVisibility(View.VISIBLE);
                holder.loadingImg.clearAnimation();
                holder.loadingImg.setVisibility(View.INVISIBLE);
                holder.loadingText.setVisibility(View.INVISIBLE);
                break;
            case 13:
                playedCount++;
                holder.videoView.stop();
                holder.playImg.setVisibility(View.VISIBLE);
                holder.coverImg.setVisibility(View.VISIBLE);
                holder.loadingImg.clearAnimation();
                holder.loadingImg.setVisibility(View.INVISIBLE);
                holder.loadingText.setVisibility(View.INVISIBLE);
                break;
            // Any other state, including 0, shows the idle cover and play icon.
            default:
                holder.playImg.setVisibility(View.VISIBLE);
                holder.coverImg.setVisibility(View.VISIBLE);
                holder.loadingImg.clearAnimation();
                holder.loadingImg.setVisibility(View.INVISIBLE);
                holder.loadingText.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        // Frees the player of a recycled row; the holder stays in holders and is bound again
        // before reuse.
        super.onViewRecycled(viewHolder);
        if (viewHolder instanceof WorkViewHolder) {
            ((WorkViewHolder) viewHolder).videoView.release();
        }
    }

    @Override
    public void onPlaybackStateChanged(boolean isStateChanged, int mState) {
        // Mirrors the player's state into the slot item and rebinds it, which is how state 4
        // reaches bindVideoItem. State 2 is skipped, as are callbacks while the slot is -1 or
        // -100.
        if (mState != 2 && playingPosition >= 0) {
            getItem(playingPosition).mState = mState;
            notifyItemChanged(playingPosition + getHeaderCount());
        }
    }


    public boolean play(int position) {
        // Returns false for the row already in the slot and for negative indexes other than -100.
        // Otherwise it stops the old slot, sets the new item to 11 and lets the rebind start its
        // load. autoPlayVisible relies on the result to know a row started.
        if (playingPosition == position || !(position == -100 || position >= 0)) {
            return false;
        }
        Log.i("TEST", "play " + position);
        // When the slot is -1 or -100, pauseVideo returns false here and nothing is stopped.
        pause(playingPosition);
        playingPosition = position;
        getItem(position).mState = 11;
        notifyItemChanged(position + getHeaderCount());
        return true;
    }

    public boolean pause(int position) {
        return pauseVideo(position, false);
    }

    /**
     * Acts only on the slot item: -100 maps to the current slot, and any other non-matching index
     * returns false. In either mode the item's download is cancelled.
     */
    public boolean pauseVideo(int position, boolean isManualAction) {
        // -100 表示当前正在播放的视频
        if (-100 == position) {
            position = playingPosition;
        }
        if (position < 0 || position != playingPosition) {
            return false;
        }
        Log.i("TEST", "pause " + position);
        // The slot is cleared before the player is paused or stopped, so state callbacks that
        // arrive while no slot is set cannot overwrite 12 or 13.
        playingPosition = -1;
        VideoItem item = getItem(position);
        if (isManualAction) {
            item.mState = 12;
            if (playingHolder != null) {
                playingHolder.videoView.pause();
            }
        } else {
            item.mState = 13;
            if (playingHolder != null) {
                playingHolder.videoView.stop();
            }
        }
        notifyItemChanged(position + getHeaderCount());
        DownloadManager.getInstance().cancelDownload(item.getId());
        return true;
    }

    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Auto-play runs only once scrolling settles, not on every scrolled frame.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            autoPlayVisible(recyclerView);
        }
    }

    public void autoPlayVisible(RecyclerView mRecyclerView) {
        if (mRecyclerView.getChildCount() <= 0) {
            return;
        }

        // Child i is taken as adapter position firstVisibleItem + i; subtracting the header count
        // gives its data index.
        int firstVisibleItem = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        int heightAdd = DisplayUtil.dpToPx(HSingApplication.getInstance(), 58f);

        // 视频为正方形，边长等于屏幕宽度
        int videoHeight = DisplayUtil.getScreenWidth(HSingApplication.getInstance());
        // A row qualifies when at most a quarter of its video plus 58dp lies above the list top
        // and at least three quarters plus 58dp fits above the bottom. Example: width 1080 at
        // density 3 gives 174px, so distanceTop is 984 and distanceBottom is 444. With list height
        // 1800, top -400 qualifies (44 >= 0, 584 <= 1800) and top 900 fails (1884 > 1800).
        int distanceTop = videoHeight * 3 / 4 + heightAdd;
        int distanceBottom = videoHeight * 1 / 4 + heightAdd;

        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            if (mRecyclerView.getChildAt(i).getTop() + distanceBottom >= 0 && mRecyclerView.getChildAt(i).getTop() + distanceTop <= mRecyclerView.getHeight()) {
                // play returns false for the row already in the slot, so the loop goes on to later
                // qualifying rows; the first row that takes the slot ends the pass.
                if (play(firstVisibleItem + i - getHeaderCount())) {
                    return;
                }
            }
        }

        // Reached only when no row started. The first child whose video is mostly off screen goes
        // to pause, which acts only if it holds the slot, and the pass ends there.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            if (mRecyclerView.getChildAt(i).getTop() + distanceTop <= 0 || mRecyclerView.getChildAt(i).getTop() + distanceBottom >= mRecyclerView.getHeight()) {
                pause(firstVisibleItem + i - getHeaderCount());
                return;
            }
            // On the last child, the slot is paused if playingPosition lies outside the data
            // indexes of the visible children.
            if (i == mRecyclerView.getChildCount() - 1 && (firstVisibleItem + i - getHeaderCount() < playingPosition || firstVisibleItem - getHeaderCount() > playingPosition)) {
                pause(playingPosition);
            }
        }
    }


    private void shareVideo(VideoItem item) {
        ShareManager.startShareActivity(item, false);
    }

    /**
     * Checked before like and share; it returns false here, so neither is blocked by it.
     */
    public boolean isActionBlocked() {
        return false;
    }

    @Override
    public void onProgress(long id, long progress, long total, String url) {
        Log.i("TEST", "onDownloading " + id + "--" + progress + ":" + total + "==percent:" + progress * 100 / total);

        // Updates only while the slot is a valid index and the activity is alive, and only for the
        // slot item's download. Progress 2500000 of total 10000000 gives percent 25.
        if ((playingPosition >= 0 && playingPosition < getDataCount())
                && (null != activity && !activity.isFinishing())) {
            VideoItem item = getItem(playingPosition);
            if (item.getId() == id) {
                int percent = (int) (progress * 100 / total);
                // The text is rewritten only when the percent rises above the last value saved in
                // the holder.
                if (percent > playingHolder.downloadProgress || percent - playingHolder.downloadProgress >= 1) {
                    playingHolder.downloadProgress = percent;
                    String text = String.format(activity.getResources().getString(R.string.percent),
                            percent);
                    playingHolder.loadingText.setText(text);
                }
            }
        }
    }

    @Override
    public void onFinish(long id, boolean success, long fileSize, String url) {
        Log.i("TEST", "onDownloadFinished " + id);
        // On success for the slot item, sets the player source with the same call the streaming
        // path uses.
        if ((playingPosition >= 0)
                && (null != activity && !activity.isFinishing())) {
            if (success) {
                VideoItem item = getItem(playingPosition);
                if (item.getId() == id && success) {
                    playingHolder.videoView.setVideoSource(item.getId(), item.getPath(), item.getId() + ".v");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int position;
        // View tags hold the data index set during bind; each branch reads its item from them.
        switch (v.getId()) {
            case R.id.friends_works_head_focus_tv:
                // Saved for the dialog callbacks, which run later and need the row.
                focusPosition = (Integer) v.getTag();
                VideoItem item = getItem(focusPosition);
                if (RelationManager.getInstance().isFocused(item.getUid())) {
                    showCancelFocusDialog();
                } else {
                    // The result returns through onEvent as 3103, which rebinds that user's rows.
                    RelationManager.getInstance().focusAsync(item.getUid(),
                            3103, focusPosition);
                }
                break;
            case R.id.friends_works_head_layout:
            case R.id.item_focus_action_tab_comment_tv:
            case R.id.friends_works_head_desc_tv: {
                Intent intent_Detail = new Intent(activity, WorkDetailActivity.class);
                position = (Integer) v.getTag();
                intent_Detail.putExtra("video", getItem(position));
                intent_Detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent_Detail);
            }
            break;
            case R.id.item_focus_action_tab_like_tv:
                if (isActionBlocked()) {
                    return;
                }
                if (!NetworkUtils.isNetworkConnected()) {
                    MessageToast.showResource(activity, R.string.net_is_invalid_tip);
                    return;
                }

                position = (Integer) v.getTag();
                VideoItem likeItem = getItem(position);
                // Only one like or unlike runs at a time. If PraiseManager returns false, the flag
                // is restored at once.
                if (likeEnabled) {
                    if (likeItem.getHasLike() == 1) {
                        likeEnabled = false;
                        // The callback compares against this fresh token, so results of older
                        // requests are ignored.
                        unlikeToken = random.nextInt();
                        if (!PraiseManager.getInstance().deleteLike(likeItem, unlikeToken)) {
                            likeEnabled = true;
                        }
                    } else {
                        likeEnabled = false;
                        likeToken = random.nextInt();
                        if (!PraiseManager.getInstance().praise(likeItem, likeToken)) {
                            likeEnabled = true;
                        }
                    }
                }
                break;
            case R.id.item_focus_action_tab_share_tv: {
                if (isActionBlocked()) {
                    return;
                }
                position = (Integer) v.getTag();
                shareVideo(getItem(position));
            }
            break;
            case R.id.friends_works_head_roundImg: {
                int uid = getItem((Integer) v.getTag()).getUid();
                Intent intent = new Intent(HSingApplication.getInstance(), UserSpaceActivity.class);
                intent.putExtra("extra_uid", uid);
                ActivityUtil.startActivityWithFlags(HSingApplication.getInstance(), intent);
            }
            break;
            case R.id.friends_works_head_show_sv: {
                VideoItem clickedItem = getItem((Integer) v.getTag());
                // States 0, 5, 12 and 13 start play, while 11 and 4 get a manual pause to 12; any
                // other state ignores the tap.
                if (clickedItem.mState == 0 || clickedItem.mState == 5
                        || clickedItem.mState == 12 || clickedItem.mState == 13) {
                    play((Integer) v.getTag());
                } else if (clickedItem.mState == 4 || clickedItem.mState == 11) {
                    pauseVideo((Integer) v.getTag(), true);
                }
            }
            break;
        }
    }

    /**
     * Finds each view once. The cover, play icon, spinner, percent text and texture are inside the
     * ExoVideoView's layout, so they are found through it.
     */
    public static class WorkViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        View headLayout;
        RoundImageView headImg;
        TextView nameText;
        LinearLayout medalLayout;
        TextView rankText;
        TextView durationText;
        TextView playCountText;
        TextView descText;
        FocusBtn focusBtn;
        ExoVideoView videoView;
        TextureView textureView;
        ImageView coverImg;
        ImageView playImg;
        ImageView loadingImg;
        TextView loadingText;
        TextView likeText;
        TextView commentText;
        TextView shareText;
        LinearLayout mouthTagLayout;
        ImageView tabImg;
        TextView tabText;

        /**
         * Last percent written to loadingText; reset to 0 whenever the row claims the slot.
         */
        int downloadProgress;

        public WorkViewHolder(View v) {
            super(v);
            rootView = v;
            headLayout = v.findViewById(R.id.friends_works_head_layout);
            headImg = (RoundImageView) v.findViewById(R.id.friends_works_head_roundImg);
            nameText = (TextView) v.findViewById(R.id.friends_works_head_name_tv);
            medalLayout = (LinearLayout) v.findViewById(R.id.friends_works_head_medal_ll);
            rankText = (TextView) v.findViewById(R.id.friends_works_head_rank_tv);
            durationText = (TextView) v.findViewById(R.id.friends_works_head_duration_tv);
            playCountText = (TextView) v.findViewById(R.id.friends_works_head_playCount_tv);
            descText = (TextView) v.findViewById(R.id.friends_works_head_desc_tv);
            focusBtn = (FocusBtn) v.findViewById(R.id.friends_works_head_focus_tv);
            videoView = (ExoVideoView) v.findViewById(R.id.friends_works_head_show_sv);
            textureView = (TextureView) videoView.findViewById(R.id.texture_view);
            coverImg = (ImageView) videoView.findViewById(R.id.exo_video_layout_cover_iv);
            coverImg.setBackgroundResource(R.drawable.video_cover_default_big);
            playImg = (ImageView) videoView.findViewById(R.id.exo_video_layout_play_iv);
            loadingImg = (ImageView) videoView.findViewById(R.id.exo_video_layout_loading_iv);
            loadingText = (TextView) videoView.findViewById(R.id.exo_video_layout_loading_tv);
            likeText = (TextView) v.findViewById(R.id.item_focus_action_tab_like_tv);
            commentText = (TextView) v.findViewById(R.id.item_focus_action_tab_comment_tv);
            shareText = (TextView) v.findViewById(R.id.item_focus_action_tab_share_tv);

            mouthTagLayout = (LinearLayout) v.findViewById(R.id.item_mouth_video_tag);
            tabImg = (ImageView) v.findViewById(R.id.item_video_tab_iv);
            tabText = (TextView) v.findViewById(R.id.item_video_tab_tv);
        }
    }

    private void showCancelFocusDialog() {
        if (cancelFocusDialog == null) {
            cancelFocusDialog = buildCancelFocusDialog();
        }
        cancelFocusDialog.show();
    }

    private ConfirmDialog buildCancelFocusDialog() {
        // Also stores the dialog in the field; both button callbacks hold this adapter.
        cancelFocusDialog = new ConfirmDialog(activity);
        cancelFocusDialog.setTextSize(17);
        cancelFocusDialog.setTitle(R.string.cancel_focus);
        cancelFocusDialog.setContentResource(R.string.is_cancel_focus);
        cancelFocusDialog.setNegativeButton(activity.getString(R.string.no),
                new NegativeDialogCallback(this));
        cancelFocusDialog.setPositiveButton(activity.getString(R.string.yes),
                new PositiveDialogCallback(this));

        return cancelFocusDialog;
    }

    @Override
    public void onPraised(boolean success, int id, int errorCode) {
        // likeEnabled is restored for any result. The item changes only on success with the
        // current token, which arrives in errorCode. Only the first item with that id gets the
        // like, a count raised by one and a push to VideoInfoManager.
        likeEnabled = true;
        if (!success || likeToken != errorCode) {
            return;
        }

        int count = getDataCount();
        for (int i = 0; i < count; i++) {
            VideoItem item = getItem(i);
            if (item.getId() == id) {
                item.setHasLike(1);
                item.setPraiseCount(item.getPraiseCount() + 1);
                notifyItemChanged(i + getHeaderCount());
                VideoInfoManager.getInstance().updateVideo(item);
                break;
            }
        }
    }

    @Override
    public void onLikeDeleted(boolean success, int id, int errorCode) {
        // Works like onPraised with the unlike token; the count drops by one and is clamped, so 0
        // stays 0 rather than -1.
        likeEnabled = true;
        if (!success || unlikeToken != errorCode) {
            return;
        }

        int count = getDataCount();
        for (int i = 0; i < count; i++) {
            VideoItem item = getItem(i);
            if (item.getId() == id) {
                item.setHasLike(0);
                item.setPraiseCount(item.getPraiseCount() - 1);
                if (item.getPraiseCount() < 0) {
                    item.setPraiseCount(0);
                }
                notifyItemChanged(i + getHeaderCount());
                VideoInfoManager.getInstance().updateVideo(item);
                break;
            }
        }
    }

    @Override
    public void onPraiseRankLoaded(boolean success, int id, ArrayList<FriendsSongLikeItem> models, int token) {

    }

    @Override
    public void onLikeChecked(boolean success, int id, boolean hasLike, int token) {

    }

    /**
     * For 3103 (follow) and 3203 (unfollow), errorCode carries the uid. Every row by that
     * user is rebound so its follow button matches, and then a toast is shown.
     */
    @Override
    public void onEvent(EventDispatcher.ResponseEvent event) {
        switch (event.requestId) {
            case 3103: {
                // Rebinding is enough because bindVideoItem asks RelationManager for the follow
                // state on every bind.
                int uid = event.errorCode;
                int count = getDataCount();
                for (int i = 0; i < count; i++) {
                    VideoItem item = getItem(i);
                    if (item.getUid() == uid) {
                        notifyItemChanged(i + getHeaderCount());
                    }
                }

                MessageToast.showResource(activity.getApplicationContext(), R.string.focus_success);
                break;
            }
            case 3203: {
                int uid = event.errorCode;
                int count = getDataCount();
                for (int i = 0; i < count; i++) {
                    VideoItem item = getItem(i);
                    if (item.getUid() == uid) {
                        notifyItemChanged(i + getHeaderCount());
                    }
                }

                MessageToast.showResource(activity.getApplicationContext(), R.string.cancel_focus_success);
                break;
            }
            default:
                break;
        }
    }

}
