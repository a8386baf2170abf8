/*
 * Feeds the work detail list by mapping a mixed list of model objects to view types 1 to 8, each
 * built in createContentViewHolder and filled in bindContentViewHolder. getContentViewType and
 * createContentViewHolder must agree on these numbers, and an unrecognised item gets type 0, for
 * which no holder is built. Header, gift and tab rows read the shared headView and videoItem
 * fields, so setHeadView and setVideoItem must run before those rows appear. Comment and like rows
 * pass their heights to recordItemHeight, either at once or after layout through a helper
 * listener. Taps on tagged views reach the PositionCallback as a view id plus the position.
 */
package com.quavovo.kushow.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.callback2.ViewProvider;
import com.quavovo.kushow.model.FriendsSongCommentItem;
import com.quavovo.kushow.model.FriendsSongGiftItem;
import com.quavovo.kushow.model.FriendsSongLikeItem;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.model.video.GiftSenderView;
import com.quavovo.kushow.model.video.NoData;
import com.quavovo.kushow.model.video.NoMoreData;
import com.quavovo.kushow.model.video.WorkDetailGift;
import com.quavovo.kushow.model.video.WorkDetailLike;
import com.quavovo.kushow.model.video.WorkDetailTab;
import com.quavovo.kushow.ui.activity.UserSpaceActivity;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.SmileUtils;
import com.quavovo.kushow.util.TimeFormatter;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.NoDataView2;
import com.quavovo.kushow.views.RoundImageView;
import com.quavovo.kushow.views.video.NoMoreDataView;
import com.quavovo.kushow.views.video.CommentLikeTabView;
import com.quavovo.kushow.views.video.WorkDetailHeadView;

import java.util.ArrayList;

public class WorkDetailAdapter extends LoadMoreRecyclerAdapter implements View.OnClickListener {

    ArrayList<Object> items;
    /**
     * Package-private so GiftButtonClickListener can start activities and read the video id
     * through the adapter.
     */
    Context context;
    /**
     * Set through setVideoItem. The gift and tab branches of binding read it, and the non-empty
     * gift branch uses it without a null check.
     */
    VideoItem videoItem;

    /**
     * Both the view wrapped for type 1 holders and the object refreshed whenever the header item
     * binds.
     */
    private WorkDetailHeadView headView;

    private PositionCallback clickListener;
    /**
     * Colours the reply label in comment rows, and its colour is copied for the reply text.
     */
    private ForegroundColorSpan replyColorSpan = new ForegroundColorSpan(0xFF343339);
    /**
     * Never attached to text in this class; UserLinkSpan.updateDrawState only reads its colour.
     */
    private ForegroundColorSpan linkColorSpan = new ForegroundColorSpan(0xFF27C2A3);

    public WorkDetailAdapter(Context context, ArrayList<Object> items, PositionCallback clickListener) {
        super();
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        setItems(items);
        // The extra height given to the base class is 42.67 dp converted with the application
        // instance, not with the context passed in.
        setExtraHeight(DisplayUtil.dpToPx(HSingApplication.getInstance(), 42.67f));
    }

    public void setVideoItem(VideoItem item) {
        videoItem = item;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // The base class takes a hidden flag, so the argument is inverted.
        setLoadMoreHidden(!enabled);
    }

    /**
     * While the list ends in its no-data row, no load-more footer is shown under it.
     */
    public void setShowNoData(boolean show) {
        // Passing false changes nothing; within this class only setLoadMoreEnabled(true) shows the
        // footer again.
        if (show) {
            setLoadMoreHidden(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any viewType outside 1 to 8, including the 0 that getContentViewType
        // returns for unknown items.
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case 1:
                // headView must already be set by setHeadView, and every header holder wraps that
                // same view instance.
                vh = new HeaderViewHolder(headView);
                break;
            case 2:
                // Inflated with no parent, so any layout params on the XML root are not applied.
                View giftRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_detail_gift, null);
                vh = new GiftViewHolder(giftRow);
                break;
            case 3:
                // The tab view gets two opaque ARGB text colours and is handed the same
                // PositionCallback.
                CommentLikeTabView tabHeadView = new CommentLikeTabView(parent.getContext(), 0xFF333333, 0xFF999999, clickListener);
                vh = new TabViewHolder(tabHeadView);
                break;
            case 4:
                View commentLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_friend_works, null);
                vh = new CommentViewHolder(commentLayout);
                break;
            case 5:
                View addressLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_address_book_focusable, null);
                // A null parent drops the XML root params, so the row is given full width and a
                // fixed height of 60 dp here.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 60));
                addressLayout.setLayoutParams(params);
                vh = new LikeViewHolder(addressLayout);
                break;
            case 6:
                View giftSenderRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_song_gift_item, null);
                vh = new FriendsGiftViewHolder(giftSenderRow);
                break;
            case 7:
                NoDataView2 noDataView = new NoDataView2(parent.getContext());
                RelativeLayout.LayoutParams noDataParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(parent.getContext(), 300));
                noDataView.setLayoutParams(noDataParams);
                // The placeholder starts in its loading state until binding switches it to the
                // no-data or failed state.
                noDataView.showLoading();
                vh = new NoDataViewHolder(noDataView);
                break;
            case 8:
                NoMoreDataView nomoreView = new NoMoreDataView(parent.getContext());
                vh = new NoMoreViewHolder(nomoreView);
                break;
        }

        return vh;
    }

    @Override
    public void bindContentViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Each branch casts holder to the class that createContentViewHolder built for that item's
        // view type.
        Object item = getItem(position);
        if (item instanceof WorkDetailHeadView) {
            // Refreshes the adapter's headView field rather than reading the list item.
            headView.refresh();
        } else if (item instanceof WorkDetailGift) {
            ArrayList<FriendsSongGiftItem> gifts = ((WorkDetailGift) getItem(position)).giftList;
            // A null gift list leaves the recycled row exactly as it was.
            if (gifts != null) {
                final GiftViewHolder giftHolder = (GiftViewHolder) holder;
                if (gifts.size() > 0) {
                    // Only a row that has senders opens the gift list screen when tapped.
                    giftHolder.giftRowLayout.setOnClickListener(new GiftButtonClickListener(this));
                    giftHolder.giftListIcon.setVisibility(View.VISIBLE);
                    // Clearing first keeps avatars from an earlier binding out of a recycled row,
                    // so the total counter becomes the first child.
                    giftHolder.giftContainer.removeAllViews();
                    GiftSenderView tatalView = new GiftSenderView(context);
                    tatalView.setAvatar(R.drawable.ic_send_gift_tatal);
                    // The total comes from the video's gift count, not from the size of gifts.
                    tatalView.setCount(videoItem.getGiftCount());
                    giftHolder.giftContainer.addView(tatalView);
                    // The width is 0 before the container's first measure pass, so the avatars are
                    // then added later by GiftLayoutRunnable.
                    int width = giftHolder.giftContainer.getMeasuredWidth();
                    if (width == 0) {
                        giftHolder.giftContainer.postDelayed(new GiftLayoutRunnable(this, giftHolder, gifts), 1000);
                    } else {
                        addGiftSenders(width, gifts, giftHolder);
                    }
                } else {
                    // With no senders, the row is not clickable and shows a zero total beside a
                    // centred tip text.
                    giftHolder.giftRowLayout.setOnClickListener(null);
                    giftHolder.giftListIcon.setVisibility(View.GONE);

                    GiftSenderView giftTatal = new GiftSenderView(context);
                    giftTatal.setCount(0);
                    giftTatal.setAvatar(R.drawable.ic_send_gift_tatal);

                    TextView tipTv = new TextView(context);
                    LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tvParams.gravity = Gravity.CENTER;
                    // The right margin equals one avatar slot, the same 45.67 dp that
                    // addGiftSenders divides by.
                    tvParams.setMargins(0, 0, DisplayUtil.dpToPx(context, 45.67f), 0);
                    tipTv.setLayoutParams(tvParams);
                    tipTv.setText(R.string.tip_no_get_gift);
                    tipTv.setTextColor(context.getResources().getColor(R.color.light_gray));
                    tipTv.setGravity(Gravity.CENTER);

                    giftHolder.giftContainer.setOrientation(LinearLayout.HORIZONTAL);
                    giftHolder.giftContainer.removeAllViews();
                    giftHolder.giftContainer.addView(giftTatal);
                    giftHolder.giftContainer.addView(tipTv);
                }

            }

        } else if (item instanceof WorkDetailTab) {
            System.out.println("tab坐标" + position);
            WorkDetailTab itemd = (WorkDetailTab) getItem(position);
            final TabViewHolder tabHolder = (TabViewHolder) holder;
            // Without a video, the tab keeps the counts and selection it last showed.
            if (videoItem != null) {
                tabHolder.tabView.setLikeCount(videoItem.getPraiseCount());
                tabHolder.tabView.setCommCount(videoItem.getCommentCount());
                // A true mIsNotSelectFirst clears the first-tab selection; otherwise the first tab
                // is selected.
                if (itemd.mIsNotSelectFirst) {
                    tabHolder.tabView.setIsSelectFirst(false);
                } else {
                    tabHolder.tabView.setIsSelectFirst(true);
                }
            }
        } else if (item instanceof FriendsSongCommentItem) {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            // A height of 0 means the row has not been laid out yet, so CommentLayoutListener
            // records it after layout under the same kind 1 used here.
            int commentH = commentHolder.itemView.getHeight();
            if (commentH == 0) {
                commentHolder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new CommentLayoutListener(this, commentHolder, position));
            } else {
                recordItemHeight(1, position, commentH);
            }

            FriendsSongCommentItem itemd = (FriendsSongCommentItem) item;
            ImageLoader.getInstance().displayImage(itemd.mSender.headImg, commentHolder.commentAvatar, HSingApplication.avatarDisplayOptions);
            commentHolder.commentAvatar.setAnchorIcon(itemd.mSender.getIdentity_icon());
            commentHolder.commentUserNameView.setText(itemd.mSender.nick);
            commentHolder.commentTimeView.setText(TimeFormatter.formatRelative(context, itemd.mCreateAt));
            // This plain text is replaced further down, either by the reply-formatted text or by
            // the smiley-converted content.
            commentHolder.commentContentView.setText(itemd.mContent);

            commentHolder.commentAvatar.setOnClickListener(this);
            // The position tags let onClick report which comment was tapped, and the row and
            // avatar pass different view ids.
            commentHolder.commentAvatar.setTag(position);
            commentHolder.commentRow.setOnClickListener(this);
            commentHolder.commentRow.setTag(position);


            System.out.println("评论内容" + itemd.mContent);

            if (itemd.mReceiver != null) {
                // Built as label, then " @ nick", then ": " plus the content; for a receiver nick
                // "x" this gives label + " @ x: " + content.
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(context.getString(R.string.friends_song_comment_layout_answer));

                // offset marks where the label ends, so the colour span covers only the label.
                int offset = sb.length();
                sb.setSpan(replyColorSpan, 0, offset,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                sb.append(" @ " + itemd.mReceiver.nick);
                // The link covers the leading space and the "@" as well as the nick, and tapping
                // it opens the receiver's user page through openUserSpace.
                sb.setSpan(new UserLinkSpan(itemd.mReceiver.uid), offset, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                offset = sb.length();
                sb.append(": ").append(SmileUtils.replaceSmiles(context, itemd.mContent, 18));
                // A span object can cover only one range, so the content gets its own copy
                sb.setSpan(new ForegroundColorSpan(replyColorSpan.getForegroundColor()), offset,
                        sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is what lets the TextView deliver taps to the UserLinkSpan.
                commentHolder.commentContentView.setMovementMethod(LinkMovementMethod.getInstance());
                commentHolder.commentContentView.setText(sb);
            } else {
                // Without a receiver, the content is only smiley-converted and gets no spans.
                commentHolder.commentContentView.setText(SmileUtils.replaceSmiles(
                        context, itemd.mContent, 18));
            }
        } else if (item instanceof FriendsSongLikeItem) {
            LikeViewHolder likeHolder = (LikeViewHolder) holder;
            // Like rows record their heights under kind 2; if the row is not laid out yet, an
            // ExpandHeightListener is registered instead of recording now.
            int likeH = likeHolder.itemView.getHeight();
            if (likeH == 0) {
                likeHolder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ExpandHeightListener(this, likeHolder, position));
            } else {
                recordItemHeight(2, position, likeH);
            }


            final FriendsSongLikeItem likeItem = (FriendsSongLikeItem) getItem(position);

            // Row taps go to a UserClickListener for this like's user rather than to onClick, and
            // the tag is a fixed 0.
            likeHolder.addressRow.setOnClickListener(new UserClickListener(this, likeItem));
            likeHolder.addressRow.setTag(0);
            likeHolder.nickView.setText(likeItem.mUserInfo.nick);
            ImageLoader.getInstance().displayImage(likeItem.mUserInfo.headImg, likeHolder.avatarView, HSingApplication.avatarDisplayOptions);
            likeHolder.avatarView.setAnchorIcon(likeItem.mUserInfo.getIdentity_icon());
        } else if (item instanceof NoData) {
            NoData itemd = (NoData) getItem(position);
            NoDataViewHolder vholder = (NoDataViewHolder) holder;
            // Taps on the placeholder go to onClick, which reads the tapped view's tag.
            vholder.noDataView.setOnClickListener(this);
            vholder.iconView.setTag(0);

            // Offline shows the failed state. Online also shows it when the failure flag matches
            // loadType (1 with comments, 2 with likes), and otherwise shows the empty state.
            if (NetworkUtils.isNetworkConnected()) {
                if ((itemd.loadType == 1 && itemd.isLoadCommentFail) ||
                        (itemd.loadType == 2 && itemd.isLoadLikeFail)) {
                    vholder.noDataView.showLoadFailed();
                } else {
                    // A textId of 0 keeps the view's default text, and the same zero rule applies
                    // to noMoreTip and bgColor below.
                    if (itemd.textId != 0) {
                        vholder.noDataView.setNoDataText(itemd.textId);
                    }
                    vholder.noDataView.showNoData();
                }
            } else {
                vholder.noDataView.showLoadFailed();
            }

        } else if (item instanceof NoMoreData) {
            NoMoreData data = (NoMoreData) getItem(position);
            NoMoreViewHolder vholder = (NoMoreViewHolder) holder;
            if (data.noMoreTip != 0) {
                vholder.noMoreView.setNoMoreText(data.noMoreTip);
            }
            if (data.bgColor != 0) {
                vholder.noMoreView.setNoMoreBg(data.bgColor);
            }
        } else if (item instanceof FriendsSongGiftItem) {
            FriendsGiftViewHolder fholder = (FriendsGiftViewHolder) holder;
            FriendsSongGiftItem giftItem = (FriendsSongGiftItem) getItem(position);
            // A null or empty avatar URL falls back to the bundled small avatar drawable.
            if (!TextUtils.isEmpty(giftItem.mUserInfo.headImg)) {
                ImageLoader.getInstance().displayImage(giftItem.mUserInfo.headImg, fholder.giftHeadView, HSingApplication.avatarDisplayOptions);
            } else {
                fholder.giftHeadView.setImageResource(R.drawable.ic_user_space_avatar_small);
            }
            fholder.giftHeadView.setAnchorIcon(giftItem.mUserInfo.getIdentity_icon());
            // The number column shows this row's adapter position.
            fholder.giftNumView.setText(String.valueOf(position));
            fholder.giftNameView.setText(giftItem.mUserInfo.nick);
            fholder.giftConsumeView.setText(String.valueOf(giftItem.mConsume));
        }
    }

    // Adds as many sender avatars as fit into the measured width, keeping one slot for the total
    void addGiftSenders(int w, ArrayList<FriendsSongGiftItem> gifts, GiftViewHolder holder) {
        // slotCount starts as the number of avatar slots that fit: a 700 px container with 137 px
        // slots gives 5.
        int slotCount = w / DisplayUtil.dpToPx(context, 45.67f);
        // One slot is kept for the total counter the caller already added. For example, 5 slots
        // with 3 senders shows all 3, 5 slots with 10 senders shows the first 4, and a width below
        // one slot gives -1, which adds none.
        if (gifts.size() < slotCount - 1) {
            slotCount = gifts.size();
        } else {
            slotCount = slotCount - 1;
        }
        for (int i = 0; i < slotCount; i++) {
            FriendsSongGiftItem gift = gifts.get(i);
            GiftSenderView view = new GiftSenderView(context);
            // Every branch passes the rank i + 1 to showBorderIv, so the first avatar gets 1, the
            // second 2, and so on.
            if (i == 0) {
                view.showBorderIv(1);
            } else if (i == 1) {
                view.showBorderIv(2);
            } else if (i == 2) {
                view.showBorderIv(3);
            } else {
                view.showBorderIv(i + 1);
            }
            view.setAvatarUrl(gift.mUserInfo.headImg, gift.mUserInfo.getIdentity_icon());
            view.setCount(gift.mAmount);
            // Added after the total counter, in the list's order.
            holder.giftContainer.addView(view);
        }
    }

    @Override
    public int getContentViewType(int position) {
        // The starting 5 is overwritten by every branch below.
        int type = 5;

        Object item = getItem(position);
        if (item instanceof WorkDetailHeadView) {
            type = 1;
        } else if (item instanceof FriendsSongCommentItem) {
            type = 4;
        } else if (item instanceof FriendsSongLikeItem) {
            type = 5;
        } else if (item instanceof WorkDetailTab) {
            type = 3;
        } else if (item instanceof WorkDetailLike) {
            type = 5;
        } else if (item instanceof WorkDetailGift) {
            type = 2;
        } else if (item instanceof NoData) {
            type = 7;
        } else if (item instanceof NoMoreData) {
            type = 8;
        } else if (item instanceof FriendsSongGiftItem) {
            type = 6;
        } else {
            type = 0;
        }
        return type;
    }

    @Override
    public void onClick(View view) {
        // Every view registered with this listener needs an Integer tag, because a null tag would
        // throw when unboxed. The callback receives the tapped view's id and that tag.
        if (clickListener != null) {
            clickListener.onPositionChanged(view.getId(), (Integer) view.getTag());
        }

    }

    /**
     * Must run before the header row is created or bound, since both use this field directly.
     */
    public void setHeadView(WorkDetailHeadView headView) {
        this.headView = headView;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ViewProvider headView;

        public HeaderViewHolder(ViewProvider view) {
            super(view.getView());
            this.headView = view;
        }
    }

    private class TabViewHolder extends RecyclerView.ViewHolder {
        private CommentLikeTabView tabView;

        public TabViewHolder(CommentLikeTabView view) {
            super(view);
            this.tabView = view;
        }
    }

    /**
     * Package-private so CommentLayoutListener can reach it. Its own itemView field hides the
     * inherited one but holds the same view.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        private RelativeLayout commentRow;
        private RoundImageView commentAvatar;
        private TextView commentTimeView;
        private TextView commentUserNameView;
        private TextView commentContentView;

        public CommentViewHolder(View view) {
            super(view);
            itemView = view;
            commentRow = (RelativeLayout) view.findViewById(R.id.item_comment_rlayout);
            commentAvatar = (RoundImageView) view.findViewById(R.id.item_comment_roundImg);
            commentTimeView = (TextView) view.findViewById(R.id.item_comment_time);
            commentUserNameView = (TextView) view.findViewById(R.id.item_comment_userName);
            commentContentView = (TextView) view.findViewById(R.id.item_comment_content);
        }
    }

    class LikeViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        private RelativeLayout addressRow;
        private TextView nickView;
        private RoundImageView avatarView;

        public LikeViewHolder(View view) {
            super(view);
            itemView = view;
            addressRow = (RelativeLayout) view.findViewById(R.id.item_address_book_rlayout);
            nickView = (TextView) view.findViewById(R.id.item_address_book_nick_tv);
            avatarView = (RoundImageView) view.findViewById(R.id.item_address_book_avatar_riv);
        }
    }

    /**
     * Package-private because GiftLayoutRunnable reads giftContainer and addGiftSenders takes this
     * type.
     */
    class GiftViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout giftRowLayout;
        LinearLayout giftContainer;
        private ImageView giftListIcon;

        public GiftViewHolder(View view) {
            super(view);
            giftRowLayout = (RelativeLayout) view.findViewById(R.id.gift_sender_rlayout);
            giftContainer = (LinearLayout) view.findViewById(R.id.gift_sender_container_llayout);
            giftListIcon = (ImageView) view.findViewById(R.id.enter_gift_list_iv);
        }
    }

    private class FriendsGiftViewHolder extends RecyclerView.ViewHolder {
        private TextView giftNumView;
        private RoundImageView giftHeadView;
        private TextView giftNameView;
        private TextView giftConsumeView;

        public FriendsGiftViewHolder(View view) {
            super(view);
            giftNumView = (TextView) view.findViewById(R.id.friends_song_gift_num);
            giftHeadView = (RoundImageView) view.findViewById(R.id.friends_song_gift_head);
            giftNameView = (TextView) view.findViewById(R.id.friends_song_gift_name);
            giftConsumeView = (TextView) view.findViewById(R.id.friends_song_gift_consume);
        }
    }


    private class NoDataViewHolder extends RecyclerView.ViewHolder {
        private NoDataView2 noDataView;
        private ImageView iconView;

        public NoDataViewHolder(NoDataView2 view) {
            super(view);
            this.noDataView = view;
            // Looked up inside the placeholder by id, and binding tags it with 0.
            this.iconView = (ImageView) noDataView.findViewById(R.id.layout_no_data_img);
        }
    }

    /**
     * An id of 0 is ignored, so no user page opens for it.
     */
    public void openUserSpace(int id) {
        if (id == 0) {
            return;
        }
        Intent intent = new Intent(context, UserSpaceActivity.class);
        intent.putExtra("extra_uid", id);
        context.startActivity(intent);
    }

    /**
     * Returns false here, so UserLinkSpan clicks go through. A subclass can override this to stop
     * link clicks.
     */
    public boolean isClickBlocked() {
        return false;
    }

    private class NoMoreViewHolder extends RecyclerView.ViewHolder {
        private NoMoreDataView noMoreView;

        public NoMoreViewHolder(NoMoreDataView view) {
            super(view);
            this.noMoreView = view;
        }
    }

    /**
     * Clickable span over the receiver nick in reply comments. It keeps that receiver's uid for
     * openUserSpace.
     */
    class UserLinkSpan extends ClickableSpan {

        private int userId;

        public UserLinkSpan(int id) {
            userId = id;
        }

        @Override
        public void onClick(View view) {
            if (isClickBlocked()) {
                return;
            }
            openUserSpace(userId);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Drops the underline and uses linkColorSpan's colour instead of the default link
            // look.
            ds.setUnderlineText(false);
            ds.setColor(linkColorSpan.getForegroundColor());
        }
    }
}
