/*
 * Builds list rows for message notices. Each row shows the sender's avatar and name, a relative
 * time, and the cover and description of a work. The row body depends on the viewType fixed at
 * construction: 2 shows the comment text with an optional reply line, 1 a praise string and 3 a
 * gift string. User info comes either at once from UserInfoCache or later through
 * CommentUserInfoCallback, which rebinds only if the holder still shows the same item. Clicks on
 * the action layout and the answer text go to the PositionCallback with the view id and the row
 * position held in the view's tag.
 */
package com.quavovo.kushow.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.model.MessageItem;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.BitmapUtils;
import com.quavovo.kushow.util.SmileUtils;
import com.quavovo.kushow.util.TimeFormatter;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.views.RoundImageView;

import java.util.ArrayList;

public class MessageCommentAdapter extends LoadMoreAdapter implements View.OnClickListener, ImageLoadingListener {
    private Context context;
    private ArrayList<MessageItem> messages;
    private PositionCallback positionListener;
    /**
     * Shared span objects; each row attaches them to its own new SpannableStringBuilder.
     */
    private ForegroundColorSpan grayColorSpan = new ForegroundColorSpan(0xffa19faa);
    private ForegroundColorSpan blueColorSpan = new ForegroundColorSpan(0xff27c2a3);

    /**
     * Read on every bind and never changed, so all rows of one adapter use the same body layout;
     * values other than 1, 2 or 3 leave the body as the recycled view had it.
     */
    private int viewType;

    public MessageCommentAdapter(Context context, ArrayList<MessageItem> list, PositionCallback listener, int viewType) {
        this.context = context;
        this.messages = list;
        this.positionListener = listener;
        this.viewType = viewType;
        setItems(list);
    }


    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.session_comment_item, null);
            holder.portrait = (RoundImageView) convertView.findViewById(R.id.msg_list_item_portrait);
            holder.nameText = (TextView) convertView.findViewById(R.id.msg_list_item_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.msg_list_item_time);
            holder.commentText = (TextView) convertView.findViewById(R.id.msg_list_item_comment);
            holder.answerText = (TextView) convertView.findViewById(R.id.msg_list_item_answer);
            holder.actionText = (TextView) convertView.findViewById(R.id.msg_list_item_action);
            holder.actionLayout = (RelativeLayout) convertView.findViewById(R.id.msg_list_item_action_layout);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.msg_list_item_work_cover_iv);
            holder.descText = (TextView) convertView.findViewById(R.id.msg_list_item_work_desc);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        MessageItem item = messages.get(position);
        // Records which item this holder now shows, so a late user-info callback for an earlier
        // item can tell that the row has been recycled.
        holder.boundItem = item;
        holder.timeText.setText(TimeFormatter.formatRelative(context, item.mTime));
        holder.descText.setText(item.mDesc);
        // The cover URI is stored as the tag so onLoadingComplete can ignore a load that finishes
        // after this view was rebound to another item.
        holder.coverImage.setTag(item.mCoverImg);
        ImageLoader.getInstance().displayImage(item.mCoverImg, holder.coverImage, HSingApplication.coverDisplayOptions, this);


        // Rows are recycled, so the position is rewritten on every bind; onClick reads it back
        // from the tag.
        holder.actionLayout.setTag(position);
        holder.actionLayout.setOnClickListener(this);

        // If the cache returns info, the row is bound now; otherwise the callback may bind it
        // later.
        UserInfo info = UserInfoCache.getInstance().getUserInfo(item.mUid, new CommentUserInfoCallback(holder, item), null);
        if (info != null) {
            bindUserInfo(holder, item, info);
        } else {
            // Resets the avatar and name so a recycled row does not show the previous user until
            // the callback arrives.
            ImageLoader.getInstance().displayImage(null, holder.portrait, HSingApplication.avatarDisplayOptions);
            holder.nameText.setText("");
        }
        switch (viewType) {
            case 2:
                showCommentMessage(holder, item, position);
                break;
            case 1:
                showPraiseMessage(holder, item, position);
                holder.answerText.setVisibility(View.GONE);
                break;
            case 3:
                showGiftMessage(holder, item, position);
                holder.answerText.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }


    private void showGiftMessage(CommentViewHolder holder, MessageItem item, int position) {
        String str = HSingApplication.getInstance().getString(R.string.send_you);
        str += item.mGift;
        holder.commentText.setText(SmileUtils.replaceSmiles(context, str, 18));
    }

    private void showPraiseMessage(CommentViewHolder holder, MessageItem item, int position) {
        String str = HSingApplication.getInstance().getString(R.string.praise_your_work);
        holder.commentText.setText(SmileUtils.replaceSmiles(context, str, 18));
    }

    private void showCommentMessage(CommentViewHolder holder, MessageItem item, int position) {
        // 显示评论内容
        holder.commentText.setText(SmileUtils.replaceSmiles(context, item.mComment, 18));
        holder.answerText.setTag(position);
        holder.answerText.setOnClickListener(this);

        // A zero answer uid means there is no reply, so the reply line is hidden; the Reply
        // button stays.
        if (item.mAnswerUid != 0) {
            holder.actionText.setVisibility(View.VISIBLE);
            holder.answerText.setVisibility(View.VISIBLE);

            SpannableStringBuilder text = new SpannableStringBuilder();
            StringBuilder name = new StringBuilder();
            SpannableStringBuilder answer = new SpannableStringBuilder();

            String action = context.getResources().getString(R.string.comment_answer_you);
            // The name placed after the action text is the current user's own nick, not the
            // commenter's.
            name.append(" ").append(UserInfoCache.getInstance().getMyUserInfo().nick);
            answer.append(": ").append(SmileUtils.replaceSmiles(context, item.mAnswer, 18));

            text.append(action);
            // Example: with an action text of 4 chars and a nick of "Bob", gray covers 0–4, blue
            // covers " Bob" at 4–8, and the answer starting with ": " is gray from 8 to the end.
            int pos = text.length();
            text.setSpan(grayColorSpan, 0, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(name);
            text.setSpan(blueColorSpan, pos, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pos = text.length();
            text.append(answer);
            // A new span is needed here because setting grayColorSpan again on the same text would
            // move it off the action part rather than add a second range.
            text.setSpan(new ForegroundColorSpan(grayColorSpan.getForegroundColor()), pos, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.actionText.setText(text);
        } else {
            holder.actionText.setVisibility(View.GONE);
        }
    }


    /**
     * Also writes the nick into item.mName, so the model keeps the resolved name after binding.
     */
    private void bindUserInfo(CommentViewHolder holder, MessageItem item, UserInfo info) {
        if (info != null) {
            item.mName = info.nick;

            ImageLoader.getInstance().displayImage(info.headImg, holder.portrait, HSingApplication.avatarDisplayOptions);
            holder.portrait.setAnchorIcon(info.getIdentity_icon());
            holder.nameText.setText(info.nick);
        }
    }

    @Override
    public void onClick(View v) {
        if (positionListener != null) {
            // The view id tells the listener which control was clicked, the action layout or the
            // answer text. Both get an Integer position tag during binding.
            positionListener.onPositionChanged(v.getId(), (Integer) v.getTag());
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Skips results for a URI the view no longer expects, which happens when a recycled row
        // has moved on to another cover.
        if (imageUri.equals(view.getTag())) {
            if (loadedImage != null) {
                ((ImageView) view).setImageBitmap(BitmapUtils.toRoundBitmap(loadedImage, 6));
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    final class CommentViewHolder {
        RoundImageView portrait;
        TextView nameText;
        TextView timeText;
        TextView commentText;
        TextView answerText;
        TextView actionText;
        RelativeLayout actionLayout;
        ImageView coverImage;
        TextView descText;
        MessageItem boundItem;
    }

    /**
     * Captures the holder and item at request time and binds them on success while the holder
     * still shows that item. A failed lookup
     * leaves the row as it is.
     */
    private final class CommentUserInfoCallback implements UserInfoCache.UserInfoCallback {
        private CommentViewHolder commentHolder;
        private MessageItem message;

        public CommentUserInfoCallback(CommentViewHolder recordHolder, MessageItem msg) {
            this.commentHolder = recordHolder;
            this.message = msg;
        }

        @Override
        public void onResult(boolean success, UserInfo info, Object data) {
            // Only a successful lookup for the item the holder still shows is bound; otherwise the
            // row keeps whatever it shows now.
            if (success && commentHolder.boundItem == message) {
                bindUserInfo(commentHolder, message, info);
            }

        }
    }
}
