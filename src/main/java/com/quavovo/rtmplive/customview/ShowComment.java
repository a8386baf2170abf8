/*
 * Displays live room chat as a vertical list of coloured text rows, newest at the bottom.
 * addComment appends a CommentBean to the shared comments list, trims the list to 200 entries and
 * scrolls to the end when autoScroll is set. The inner adapter reads that same list, and
 * bindHolder builds a styled string for each comment type from nicknames, resource strings and the
 * message. The private style methods place ForegroundColorSpan ranges by character offsets, so
 * they rely on the exact layout of the strings bindHolder builds.
 */
package com.quavovo.rtmplive.customview;

import JNI.pack.KRoomUserInfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.SmileUtils;
import com.quavovo.rtmplive.callback.UserListener;
import com.quavovo.rtmplive.dialog.UserInfoCardPopup;
import com.quavovo.rtmplive.model.CommentBean;

import java.util.ArrayList;

public class ShowComment extends RecyclerView {

    private Context context;
    private LinearLayoutManager layoutManager;
    private CommentAdapter adapter;
    /**
     * Shared with the adapter; every add or removal must be followed by a matching notify call.
     */
    ArrayList<CommentBean> comments;
    UserInfoCardPopup userCardHelper;
    /**
     * Read by addComment to decide whether new rows scroll into view.
     */
    boolean autoScroll = true;
    /**
     * ownerInfo and userRole are overwritten by each addComment call, so they hold the latest
     * values passed.
     */
    KRoomUserInfo ownerInfo;
    int userRole;
    Runnable autoScrollTask = new CommentAutoScrollResumer(this);

    public ShowComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        comments = new ArrayList<>();
        layoutManager = new LinearLayoutManager(context);
        adapter = new CommentAdapter();
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        setItemAnimator(new DefaultItemAnimator());
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHasFixedSize(true);
        addItemDecoration(new CommentItemDecoration(this));
        userCardHelper = new UserInfoCardPopup(context);
        addOnScrollListener(new CommentScrollListener(this));
    }

    public void clearComments() {
        comments.clear();
        adapter.notifyDataSetChanged();
    }

    public void addComment(KRoomUserInfo roomUser, KRoomUserInfo toUidUserInfo,String message, int type, KRoomUserInfo ownerInfo, int userRole) {
        // 最多保留200条评论
        if (comments.size() == 200) {
            comments.remove(0);
            adapter.notifyDataSetChanged();
        }
        this.ownerInfo = ownerInfo;
        this.userRole = userRole;
        comments.add(new CommentBean(roomUser, toUidUserInfo, message, type));
        // Only the appended row is announced, which lets the item animator animate its insertion.
        adapter.notifyItemInserted(comments.size() - 1);
        if (autoScroll) {
            smoothScrollToPosition(comments.size() - 1);
        }
    }

    public void setOnUserInfoCardClick(UserListener listener) {
        userCardHelper.setActionListener(listener);
    }


    /**
     * 为系统消息 设置颜色   [提示]  的颜色
     */
    private SpannableStringBuilder styleSystemMessage(CharSequence m) {
        SpannableStringBuilder style = new SpannableStringBuilder(m);

        ForegroundColorSpan nickColor = new ForegroundColorSpan(0xFFFFF077);
        ForegroundColorSpan messageColor = new ForegroundColorSpan(0xFF76DCFF);
        // indexOf returns -1 when there is no full-width colon, which makes seg 0 and leaves the
        // text uncoloured. For the text "ab：cd", seg is 3, so "ab：" takes the nick colour and "cd"
        // takes the message colour.
        int seg = m.toString().indexOf("：") + 1;
        if (seg != 0) {
            style.setSpan(nickColor, 0, seg, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(messageColor, seg, m.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return style;
    }

    /**
     * 为 礼物 设置颜色
     * @param m  CharSequence
     * @param nickLength  昵称的长度
     */
    private SpannableStringBuilder styleNickMessage(CharSequence m, int nickLength) {
        SpannableStringBuilder style = new SpannableStringBuilder(m);

        ForegroundColorSpan nickColor = new ForegroundColorSpan(0xFFFFF077);
        ForegroundColorSpan nickStrColor = new ForegroundColorSpan(0xFF49FF74);
        // seg covers the nickname plus the separator after it. With nick "Tom" in "Tom：rose",
        // indices 0 to 4 take the nick colour and the rest take the second colour.
        int seg = nickLength + 1;
        if (seg != 0) {
            style.setSpan(nickColor, 0, seg, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(nickStrColor, seg, m.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;

    }

    /**
     * 给整条评论 上色
     */
    private SpannableStringBuilder colorWholeText(CharSequence m, int color) {
        SpannableStringBuilder str = new SpannableStringBuilder(m);
        str.setSpan(new ForegroundColorSpan(color), 0, m.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    // 昵称、" @ 对方昵称："、消息内容分别上色
    private SpannableStringBuilder styleMentionMessage(CharSequence m, int nickLength, int anchorLength) {
        SpannableStringBuilder style = new SpannableStringBuilder(m);
        ForegroundColorSpan nickColor = new ForegroundColorSpan(0xFFFFF077);
        ForegroundColorSpan anchorColor = new ForegroundColorSpan(0xFF76DCFF);
        ForegroundColorSpan messageColor = new ForegroundColorSpan(0xFFEEEEEE);
        // Offsets assume the text nick + " @ " + anchor + "：" + message. For nick "Tom" and anchor
        // "Ann", seg is 4, so "Tom " takes the nick colour, indices 4 to 10 ("@ Ann：") take the
        // anchor colour, and the message starts at 10.
        int seg = nickLength + 1;
        style.setSpan(nickColor, 0, seg, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(anchorColor, seg, seg + anchorLength + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(messageColor, seg + anchorLength + 3, m.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * 直播间  发表评论的  格式刷
     */
    private SpannableStringBuilder styleChatMessage(CharSequence m, int nickLength) {
        SpannableStringBuilder s = new SpannableStringBuilder(m);
        ForegroundColorSpan nickColor = new ForegroundColorSpan(0xFFFFF077);
        ForegroundColorSpan messageColor = new ForegroundColorSpan(0xFFEEEEEE);
        // Expects nick + "：" + message, colouring the nickname with its colon apart from the
        // message.
        int seg = nickLength + 1;
        if (seg != 0) {
            s.setSpan(nickColor, 0, seg, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(messageColor, seg, m.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    // 给送花的文字动态设置颜色
    private SpannableStringBuilder styleFlowerMessage(CharSequence m, int nickLength) {
        SpannableStringBuilder s = new SpannableStringBuilder(m);
        ForegroundColorSpan nickColor = new ForegroundColorSpan(0xFFFFF077);
        ForegroundColorSpan messageColor = new ForegroundColorSpan(0xFF49FF74);
        // The nickname length comes from the sender, so the message must begin with that nickname
        // and one separator character.
        int seg = nickLength + 1;
        if (seg != 0) {
            s.setSpan(nickColor, 0, seg, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(messageColor, seg, m.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        // 为鲜花  加上图标
        Drawable drawable = context.getResources().getDrawable(R.drawable.icn_free_flower);
        drawable.setBounds(0, 0, DisplayUtil.dpToPx(context, 20f), DisplayUtil.dpToPx(context, 20f));
        ImageSpan image = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        // The icon replaces the text from the last "[" through the last "]". If either bracket is
        // missing, lastIndexOf gives an invalid range and setSpan throws.
        s.setSpan(image, m.toString().lastIndexOf("["), m.toString().lastIndexOf("]") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }


    /*
    评论的 Adpter
     */
    class CommentAdapter extends RecyclerView.Adapter {
        final ShowComment showComment = ShowComment.this;


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindHolder((CommentHolder) holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public CommentHolder createHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_showcomment, parent, false);
            // viewType equals the position, so each click listener receives the row's position at
            // creation.
            view.setOnClickListener(new CommentClickListener(this, viewType));
            return new CommentHolder(view);
        }

        public void bindHolder(CommentHolder holder, int position) {
            // Types are tested one after another, and a type matching none of them leaves the
            // holder's earlier text in place.
            CommentBean cb = comments.get(position);
            KRoomUserInfo roomUser = cb.getFromUserInfo();
            KRoomUserInfo toUidUserInfo = cb.getToUidUserInfo();
            String message = cb.getMessage();

            if (cb.getType() == CommentBean.TYPE_MSG) {
                // A missing target or uid 0 means a plain chat line; otherwise the line mentions
                // the target.
                if(toUidUserInfo == null || toUidUserInfo.getUid() == 0){
                    holder.messageView.setText(styleChatMessage(SmileUtils.replaceSmiles(context, roomUser.getNick() + "："
                            + message, 23), roomUser.getNick().length()));
                }else{
                    String anchor = toUidUserInfo.getNick();
                    holder.messageView.setText(styleMentionMessage(SmileUtils.replaceSmiles(context, roomUser.getNick() + " @ " + anchor
                            + "：" + message, 23), roomUser.getNick().length(), anchor.length()));
                }
            }
            if (cb.getType() == CommentBean.TYPE_ADD) {
                // Join and leave notices colour the nickname and the resource text as one run.
                holder.messageView.setText(colorWholeText(roomUser.getNick() + getContext().getResources().getString(R.string.enter_room), 0xFFF37085));
            }
            if (cb.getType() == CommentBean.TYPE_LEAVE) {
                holder.messageView.setText(colorWholeText(roomUser.getNick() + getContext().getResources().getString(R.string.exit_room), 0xFFF37085));
            }
            if (cb.getType() == CommentBean.TYPE_GIFT) {
                // Gift text skips smiley replacement, unlike chat lines.
                holder.messageView.setText(styleNickMessage(roomUser.getNick() + "：" + message, roomUser.getNick().length()));
            }
            if (cb.getType() == CommentBean.TYPE_PAUSE) {
                holder.messageView.setText(colorWholeText(getResources().getString(R.string.liveshow_stop), 0xFFF37085));
            }
            if (cb.getType() == CommentBean.TYPE_COMEBACK) {
                holder.messageView.setText(colorWholeText(getResources().getString(R.string.liveshow_back), 0xFFF37085));
            }
            if (cb.getType() == CommentBean.TYPE_SYSTEM_MSG) {
                // System messages are expected to carry their own prefix before a full-width
                // colon, since styleSystemMessage splits there.
                holder.messageView.setText(styleSystemMessage(message));
            }
            if (cb.getType() == CommentBean.TYPE_SET_MANAGER) {
                holder.messageView.setText(colorWholeText(message, 0xFFF37085));
            }
            if (cb.getType() == CommentBean.TYPE_FLOWER) {
                // The flower message text is used as given and must already start with the
                // sender's nickname.
                holder.messageView.setText(styleFlowerMessage(message, roomUser.getNick().length()));
            }
            if (cb.getType() == CommentBean.TYPE_FOCUS) {
                holder.messageView.setText(colorWholeText(message, 0xFFBA98FE));
            }

        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        // 以位置作为 viewType，创建时点击监听可拿到位置
        @Override
        public int getItemViewType(int i) {
            // Since each position is its own view type, RecyclerView reuses a holder only for the
            // same position, and onCreateViewHolder runs for each new position.
            return i;
        }
    }

    //  评论的  ViewHolder
    class CommentHolder extends RecyclerView.ViewHolder {
        private TextView messageView;

        public CommentHolder(View itemView) {
            super(itemView);
            // The inflated item layout's root must itself be a TextView for this cast to succeed.
            messageView = (TextView) itemView;
        }
    }

}
