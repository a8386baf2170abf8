/*
 * Renders a private chat conversation in a RecyclerView, one row per message in the supplied list,
 * with layout and binding chosen by each message's mItemViewType. onCreateViewHolder maps each
 * view type to a layout and holder class, and onBindViewHolder casts to that same class, so
 * several share and chorus types reuse the share send or receive holders. Bind methods draw the
 * avatar from self data read once in the constructor or from peer data set later through
 * setPeerInfo, parse the message's JSON info for share and invite cards, and tag clickable views
 * with the row position or a self flag. The adapter is its own click, long click and image loading
 * listener, turning those tags into calls on an OnMessageActionListener and rounding cover bitmaps
 * once they load.
 */
package com.quavovo.kushow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.IMMessage;
import com.quavovo.kushow.util.BitmapUtils;
import com.quavovo.kushow.util.SmileUtils;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.views.RoundImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener, ImageLoadingListener {


    /**
     * Application context from HSingApplication, used for inflating rows, loading strings and
     * replacing smileys.
     */
    private Context               context;
    private ArrayList<IMMessage>  messages;
    private LayoutInflater        inflater;
    /**
     * Null until setListener is called; while it is null, onClick and onLongClick do nothing.
     */
    private OnMessageActionListener   listener;

    /**
     * Set only in the constructor, so a later change to the user's own head image or identity icon
     * shows up only in a new adapter.
     */
    private String                selfHeadImg;
    /**
     * Null until setPeerInfo is called, so received rows bound before then pass null to the image
     * loader and to setAnchorIcon.
     */
    private String                peerHeadImg;
    private String                selfIdentityIcon;
    private String                peerIdentityIcon;

    /**
     * The caller's list is held by reference; after changing it the caller must notify the adapter
     * so counts and positions stay in step.
     */
    public PrivateChatAdapter(ArrayList<IMMessage> messages) {
        this.context          = HSingApplication.getInstance();
        this.messages         = messages;
        this.inflater         = LayoutInflater.from(this.context);
        this.selfHeadImg      = UserInfoCache.getInstance().getMyUserInfo().headImg;
        this.selfIdentityIcon = UserInfoCache.getInstance().getMyUserInfo().getIdentity_icon();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each message carries its own view type, which must be one of the cases in
        // onCreateViewHolder.
        return messages.get(position).mItemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type that none of the cases below lists.
        RecyclerView.ViewHolder holder = null;
        View v = null;
        switch (viewType) {
            case IMMessage.ITEM_VIEW_TYPE_TEXT_SEND:
            {
                v = inflater.inflate(R.layout.item_private_chat_text_send, parent, false);
                holder = new TextSendViewHolder(v);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_TEXT_RECEIVE:
            {
                v = inflater.inflate(R.layout.item_private_chat_text_receive, parent, false);
                holder = new TextReceiveViewHolder(v);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_SHARE_SEND:
            {
                v = inflater.inflate(R.layout.item_private_chat_share_send, parent, false);
                holder = new ShareSendViewHolder(v);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_SHARE_RECEIVE:
            {
                v = inflater.inflate(R.layout.item_private_chat_share_receive, parent, false);
                holder = new ShareReceiveViewHolder(v);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_INVITE_SEND:
            {
                v = inflater.inflate(R.layout.item_private_chat_invite_send, parent, false);
                holder = new InviteSendViewHolder(v);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_INVITE_RECEIVE:
            {
                v = inflater.inflate(R.layout.item_private_chat_invite_receive, parent, false);
                holder = new InviteReceiveViewHolder(v);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_TIMESTAMP:
            {
                v = inflater.inflate(R.layout.item_private_chat_timestamp, parent, false);
                holder = new TimestampViewHolder(v);
            }
            break;
            // Both chorus invite types reuse the share receive layout and holder; onBindViewHolder
            // fills them with bindChorusInvite instead of bindShareReceive.
            case IMMessage.ITEM_VIEW_TYPE_CHORUS_INVITE_RECEIVE:
            {
                v = inflater.inflate(R.layout.item_private_chat_share_receive, parent, false);
                holder = new ShareReceiveViewHolder(v);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_CHORUS_INVITE_PRIVACY_RECEIVE:
            {
                v = inflater.inflate(R.layout.item_private_chat_share_receive, parent, false);
                holder = new ShareReceiveViewHolder(v);
            }
            break;
            // The privacy share types reuse the plain share layouts: each send type gets a
            // ShareSendViewHolder and each receive type a ShareReceiveViewHolder.
            case IMMessage.ITEM_VIEW_TYPE_SHARE_PRIVACY_SEND:
            {
                v = inflater.inflate(R.layout.item_private_chat_share_send, parent, false);
                holder = new ShareSendViewHolder(v);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_SHARE_PRIVACY_RECEIVE:
            {
                v = inflater.inflate(R.layout.item_private_chat_share_receive, parent, false);
                holder = new ShareReceiveViewHolder(v);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_SHARE_CHORUS_PRIVACY_SEND:
            {
                v = inflater.inflate(R.layout.item_private_chat_share_send, parent, false);
                holder = new ShareSendViewHolder(v);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_SHARE_CHORUS_PRIVACY_RECEIVE:
            {
                v = inflater.inflate(R.layout.item_private_chat_share_receive, parent, false);
                holder = new ShareReceiveViewHolder(v);
            }
            break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final IMMessage msg = messages.get(position);
        // Every cast below relies on the same type-to-holder mapping as onCreateViewHolder;
        // changing one switch without the other causes a ClassCastException.
        final int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case IMMessage.ITEM_VIEW_TYPE_TEXT_SEND:
            {

                bindTextSend((TextSendViewHolder) holder, msg, position);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_TEXT_RECEIVE:
            {
                bindTextReceive((TextReceiveViewHolder) holder, msg, position);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_SHARE_SEND:
            {
                bindShareSend((ShareSendViewHolder) holder, msg, position);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_SHARE_RECEIVE:
            {
                bindShareReceive((ShareReceiveViewHolder) holder, msg, position);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_INVITE_SEND:
            {
                bindInviteSend((InviteSendViewHolder) holder, msg, position);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_INVITE_RECEIVE:
            {
                bindInviteReceive((InviteReceiveViewHolder) holder, msg, position);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_TIMESTAMP:
            {
                bindTimestamp((TimestampViewHolder) holder, msg, position);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_CHORUS_INVITE_RECEIVE:
            {
                bindChorusInvite((ShareReceiveViewHolder) holder, msg, position);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_CHORUS_INVITE_PRIVACY_RECEIVE:
            {
                bindChorusInvite((ShareReceiveViewHolder) holder, msg, position);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_SHARE_PRIVACY_SEND:
            {
                bindShareSend((ShareSendViewHolder) holder, msg, position);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_SHARE_PRIVACY_RECEIVE:
            {
                bindShareReceive((ShareReceiveViewHolder) holder, msg, position);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_SHARE_CHORUS_PRIVACY_SEND:
            {
                bindShareSend((ShareSendViewHolder) holder, msg, position);
            }
            break;
            case IMMessage.ITEM_VIEW_TYPE_SHARE_CHORUS_PRIVACY_RECEIVE:
            {
                bindShareReceive((ShareReceiveViewHolder) holder, msg, position);
            }
            break;
        }

    }

    /**
     * Fills an outgoing text row: the user's own avatar tagged true so onClick reports a self
     * portrait, the body with smileys replaced, and the send status indicators.
     */
    private void bindTextSend(TextSendViewHolder holder, IMMessage msg, int position) {

        holder.avatar.setTag(true);
        holder.avatar.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(selfHeadImg, holder.avatar, HSingApplication.avatarDisplayOptions);
        holder.avatar.setAnchorIcon(selfIdentityIcon);

        holder.text.setText(SmileUtils.replaceSmiles(context, msg.body, 24));
        // onLongClick passes this position tag to the listener; it is rewritten on every bind
        // because holders are recycled across positions.
        holder.text.setTag(position);
        holder.text.setOnLongClickListener(this);

        // status 7 shows the sending progress, status 6 the resend icon
        if (msg.status == 7) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.failedIcon.setVisibility(View.GONE);
        } else if (msg.status == 6) {
            holder.progress.setVisibility(View.GONE);
            holder.failedIcon.setVisibility(View.VISIBLE);
            // Only the failed state makes the icon clickable, and its position tag is what
            // onResendClick receives.
            holder.failedIcon.setTag(position);
            holder.failedIcon.setOnClickListener(this);
        } else {
            holder.progress.setVisibility(View.GONE);
            holder.failedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Like bindTextSend but with the peer's avatar, tagged false, and without status indicators.
     */
    private void bindTextReceive(TextReceiveViewHolder holder, IMMessage msg, int position) {

        holder.avatar.setTag(false);
        holder.avatar.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(peerHeadImg, holder.avatar, HSingApplication.avatarDisplayOptions);
        holder.avatar.setAnchorIcon(peerIdentityIcon);

        holder.text.setText(SmileUtils.replaceSmiles(context, msg.body, 24));
        holder.text.setTag(position);
        holder.text.setOnLongClickListener(this);
    }

    /**
     * Parses msg.info as JSON: user.nick becomes the singer line, video.desc the song line, and
     * video.cover_img is loaded into the cover. For example, info
     * {"user":{"nick":"A"},"video":{"desc":"B"}} shows singer A, song B and an empty cover.
     */
    private void bindShareSend(ShareSendViewHolder holder, IMMessage msg, int position) {

        holder.avatar.setTag(true);
        holder.avatar.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(selfHeadImg, holder.avatar, HSingApplication.avatarDisplayOptions);
        holder.avatar.setAnchorIcon(selfIdentityIcon);

        String singer = "";
        String song   = "";

        try {
            JSONObject infoJson = new JSONObject(msg.info);
            if (infoJson.has("user")) {
                JSONObject userJson = infoJson.getJSONObject("user");
                if (userJson.has("nick")) {
                    singer = userJson.getString("nick");
                }
            }
            // A recycled holder may still have a cover load running for an earlier message.
            // Cancelling it and clearing the tag and drawable keeps that bitmap off this row,
            // because onLoadingComplete applies a bitmap only when its URI equals the tag.
            ImageLoader.getInstance().cancelDisplayTask(holder.cover);
            holder.cover.setTag(null);
            holder.cover.setImageDrawable(null);
            if (infoJson.has("video")) {
                JSONObject videoJson = infoJson.getJSONObject("video");
                if (videoJson.has("cover_img")) {
                    String coverImgUrl = videoJson.getString("cover_img");
                    // The tag is set before displayImage so that onLoadingComplete can match the
                    // finished URI against it.
                    holder.cover.setTag(coverImgUrl);
                    // Passing this adapter as listener makes onLoadingComplete swap the loaded
                    // image for a rounded copy.
                    ImageLoader.getInstance().displayImage(coverImgUrl, holder.cover, HSingApplication.coverDisplayOptions, this);
                }
                if (videoJson.has("desc")) {
                    song = videoJson.getString("desc");
                }
            }
            holder.singerText.setText(singer);
            holder.songText.setText(song);
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
            holder.singerText.setText("");
            holder.songText.setText("");
            holder.cover.setImageDrawable(null);
        }
    }

    /**
     * Mirrors bindShareSend with the peer's avatar, but loads the cover with the avatar display
     * options rather than the cover options.
     */
    private void bindShareReceive(ShareReceiveViewHolder holder, IMMessage msg, int position) {

        holder.avatar.setTag(false);
        holder.avatar.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(peerHeadImg, holder.avatar, HSingApplication.avatarDisplayOptions);
        holder.avatar.setAnchorIcon(peerIdentityIcon);

        String singer = "";
        String song = "";

        try {
            JSONObject infoJson = new JSONObject(msg.info);
            if (infoJson.has("user")) {
                JSONObject userJson = infoJson.getJSONObject("user");
                if (userJson.has("nick")) {
                    singer = userJson.getString("nick");
                }
            }
            ImageLoader.getInstance().cancelDisplayTask(holder.cover);
            holder.cover.setTag(null);
            holder.cover.setImageDrawable(null);
            if (infoJson.has("video")) {
                JSONObject videoJson = infoJson.getJSONObject("video");
                if (videoJson.has("cover_img")) {
                    String coverImgUrl = videoJson.getString("cover_img");
                    holder.cover.setTag(coverImgUrl);
                    ImageLoader.getInstance().displayImage(coverImgUrl, holder.cover, HSingApplication.avatarDisplayOptions, this);
                }
                if (videoJson.has("desc")) {
                    song = videoJson.getString("desc");
                }
            }
            holder.singerText.setText(singer);
            holder.songText.setText(song);
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
            holder.singerText.setText("");
            holder.songText.setText("");
            holder.cover.setImageDrawable(null);
        }
    }

    /**
     * Fills a chorus invite card in the share receive layout: the song line shows a bracketed
     * invite label, the cover shows user.headImg, and the singer line shows song.name put into a
     * format string. Message type 50 selects the chorus_invite strings and any other type selects
     * the privacy variants; a song name N becomes String.format(togetherFormat, N).
     */
    private void bindChorusInvite(ShareReceiveViewHolder holder, IMMessage msg, int position) {

        holder.avatar.setTag(false);
        holder.avatar.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(peerHeadImg, holder.avatar, HSingApplication.avatarDisplayOptions);
        holder.avatar.setAnchorIcon(peerIdentityIcon);

        String singer           = "";

        String inviteText       = "";
        String togetherFormat   = "";
        if (msg.type == 50) {
            inviteText = "【" + context.getString(R.string.chorus_invite) + "】";
            togetherFormat = context.getString(R.string.chorus_together);
        } else {
            inviteText = "【" + context.getString(R.string.chorus_invite_privacy) + "】";
            togetherFormat = context.getString(R.string.chorus_privacy_together);
        }
        holder.songText.setText(inviteText);


        try {
            JSONObject infoJson = new JSONObject(msg.info);
            // Clears any pending or earlier cover on a recycled holder; the head image below is
            // loaded without this adapter as listener, so it is shown unrounded.
            ImageLoader.getInstance().cancelDisplayTask(holder.cover);
            holder.cover.setTag(null);
            holder.cover.setImageDrawable(null);
            if (infoJson.has("user")) {
                JSONObject userJson = infoJson.getJSONObject("user");

                if (userJson.has("headImg")) {
                    String coverImgUrl = userJson.getString("headImg");
                    ImageLoader.getInstance().displayImage(coverImgUrl, holder.cover, HSingApplication.avatarDisplayOptions);
                }
            }
            if (infoJson.has("song")) {

                JSONObject songJson = infoJson.getJSONObject("song");
                if (songJson.has("name")) {
                    singer = songJson.getString("name");
                    singer = String.format(togetherFormat, singer);
                }
            }
            holder.singerText.setText(singer);

            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
            holder.singerText.setText("");
            // The invite label set above is also wiped here, so a parse failure leaves every text
            // empty.
            holder.songText.setText("");
            holder.cover.setImageDrawable(null);
        }
    }

    /**
     * Fills an outgoing room invite card from info.room: ktvid is shown after the room_id label,
     * and icon is loaded into the cover. A missing ktvid leaves nothing after the colon.
     */
    private void bindInviteSend(InviteSendViewHolder holder, IMMessage msg, int position) {

        holder.avatar.setTag(true);
        holder.avatar.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(selfHeadImg, holder.avatar, HSingApplication.avatarDisplayOptions);
        holder.avatar.setAnchorIcon(selfIdentityIcon);

        try {
            JSONObject infoJson = new JSONObject(msg.info);
            if (infoJson.has("room")) {
                JSONObject roomJson = infoJson.getJSONObject("room");
                if (roomJson.has("ktvid")) {
                    // A value that cannot be read as an int throws JSONException, which the catch
                    // below turns into an empty id.
                    int roomId = roomJson.getInt("ktvid");
                    holder.roomIdText.setText(context.getString(R.string.room_id) + ": " + roomId);
                } else {
                    holder.roomIdText.setText(context.getString(R.string.room_id) + ": ");
                }
                if (roomJson.has("icon")) {
                    // Loaded without this adapter as listener, so onLoadingComplete does not round
                    // it; this cover is a RoundImageView.
                    ImageLoader.getInstance().displayImage(roomJson.getString("icon"), holder.cover, HSingApplication.avatarDisplayOptions);
                }
            }
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.roomIdText.setText(context.getString(R.string.room_id) + ": ");
            holder.cover.setImageDrawable(null);
        }
    }

    /**
     * Same as bindInviteSend but with the peer's avatar, tagged false.
     */
    private void bindInviteReceive(InviteReceiveViewHolder holder, IMMessage msg, int position) {

        holder.avatar.setTag(false);
        holder.avatar.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(peerHeadImg, holder.avatar, HSingApplication.avatarDisplayOptions);
        holder.avatar.setAnchorIcon(peerIdentityIcon);

        try {
            JSONObject infoJson = new JSONObject(msg.info);
            if (infoJson.has("room")) {
                JSONObject roomJson = infoJson.getJSONObject("room");
                if (roomJson.has("ktvid")) {
                    int roomId = roomJson.getInt("ktvid");
                    holder.roomIdText.setText(context.getString(R.string.room_id) + ": " + roomId);
                } else {
                    holder.roomIdText.setText(context.getString(R.string.room_id) + ": ");
                }
                if (roomJson.has("icon")) {
                    ImageLoader.getInstance().displayImage(roomJson.getString("icon"), holder.cover, HSingApplication.avatarDisplayOptions);
                }
            }
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.roomIdText.setText(context.getString(R.string.room_id) + ": ");
            holder.cover.setImageDrawable(null);
        }
    }

    private void bindTimestamp(TimestampViewHolder holder, IMMessage msg, int position) {
        // The body is shown unchanged, so any formatting of the time must already be in it.
        holder.text.setText(msg.body);
    }

    @Override
    public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {

        // only apply if the view has not been rebound to another image meanwhile
        if (imageUri.equals(imageView.getTag())) {
            ImageView iv = (ImageView) imageView;
            iv.setImageBitmap(BitmapUtils.toRoundBitmap(loadedImage, 6));
        }
    }

    /**
     * Nothing to do when loading starts, fails or is cancelled; the binding code already cleared
     * the cover.
     */
    @Override
    public void onLoadingStarted(String imageUri, View imageView) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    /**
     * Dispatches by view id using the tag set while binding: a Boolean self flag for portraits and
     * an Integer position for the resend icon and both bubble kinds. The casts unbox, so each
     * clickable view must have been bound with the matching tag type.
     */
    @Override
    public void onClick(View view) {

        if (listener != null) {

            switch (view.getId()) {

                case R.id.item_private_chat_portrait: {
                    boolean fromMe = (boolean) view.getTag();
                    listener.onPortraitClick(fromMe);
                }
                break;

                case R.id.item_private_chat_text_send_failed: {
                    int pos = (int) view.getTag();
                    listener.onResendClick(view, pos);
                }
                break;

                case R.id.item_private_chat_share_bubble: {
                    int pos = (int) view.getTag();
                    listener.onShareBubbleClick(view, pos);
                }
                break;

                case R.id.item_private_chat_invite_bubble: {
                    int pos = (int) view.getTag();
                    listener.onInviteBubbleClick(view, pos);
                }
                break;
            }
        }

    }

    /**
     * Only the text bubble handles long clicks and returns true to consume the event; any other
     * view, or a missing listener, returns false so the framework keeps handling it.
     */
    @Override
    public boolean onLongClick(View view) {

        boolean consumed = false;
        if (listener != null) {

            switch (view.getId()) {

                case R.id.item_private_chat_text_bubble: {
                    int pos = (int) view.getTag();
                    listener.onTextBubbleLongClick(view, pos);
                    consumed = true;
                }
                break;
            }
        }


        return consumed;
    }

    /**
     * Replaces any earlier listener; passing null stops delivery of actions.
     */
    public void setListener(OnMessageActionListener l) {
        listener = l;
    }

    public void setPeerInfo(String headImg, String identityIcon) {
        peerHeadImg      = headImg;
        peerIdentityIcon = identityIcon;

        // Refreshes every row, since all received rows draw the peer's avatar and identity icon
        // from these fields.
        notifyDataSetChanged();
    }

    /**
     * The portrait and bubble ids are shared across the chat layouts, which is what lets onClick
     * and onLongClick dispatch by id alone.
     */
    private static class TextSendViewHolder extends RecyclerView.ViewHolder {

        RoundImageView avatar;
        TextView       text;
        ProgressBar    progress;
        ImageView      failedIcon;

        public TextSendViewHolder(View itemView) {

            super(itemView);
            avatar     = (RoundImageView) itemView.findViewById(R.id.item_private_chat_portrait);
            text       = (TextView) itemView.findViewById(R.id.item_private_chat_text_bubble);
            progress   = (ProgressBar) itemView.findViewById(R.id.item_private_chat_text_send_progress);
            failedIcon = (ImageView) itemView.findViewById(R.id.item_private_chat_text_send_failed);
        }
    }

    private static class TextReceiveViewHolder extends RecyclerView.ViewHolder {

        RoundImageView avatar;
        TextView       text;

        public TextReceiveViewHolder(View itemView) {

            super(itemView);
            avatar      = (RoundImageView) itemView.findViewById(R.id.item_private_chat_portrait);
            text        = (TextView) itemView.findViewById(R.id.item_private_chat_text_bubble);

        }
    }

    /**
     * Share send and receive holders look up the same bubble id but different cover and text ids,
     * so the two layouts cannot stand in for each other.
     */
    private static class ShareSendViewHolder extends RecyclerView.ViewHolder {

        RoundImageView      avatar;
        RelativeLayout bubble;
        ImageView      cover;
        TextView       songText;
        TextView       singerText;

        public ShareSendViewHolder(View itemView) {

            super(itemView);
            avatar     = (RoundImageView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble     = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_share_bubble);
            cover      = (ImageView) itemView.findViewById(R.id.item_private_chat_share_send_cover);
            songText   = (TextView) itemView.findViewById(R.id.item_private_chat_share_send_song);
            singerText = (TextView) itemView.findViewById(R.id.item_private_chat_share_send_singer);
        }
    }

    private static class ShareReceiveViewHolder extends RecyclerView.ViewHolder {

        RoundImageView     avatar;
        RelativeLayout bubble;
        ImageView      cover;
        TextView       songText;
        TextView       singerText;

        public ShareReceiveViewHolder(View itemView) {

            super(itemView);
            avatar      = (RoundImageView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble     = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_share_bubble);
            cover      = (ImageView) itemView.findViewById(R.id.item_private_chat_share_receive_cover);
            songText   = (TextView) itemView.findViewById(R.id.item_private_chat_share_receive_song);
            singerText = (TextView) itemView.findViewById(R.id.item_private_chat_share_receive_singer);
        }
    }

    /**
     * Invite holders keep the cover as a RoundImageView, unlike the share holders' plain
     * ImageView.
     */
    private static class InviteSendViewHolder extends RecyclerView.ViewHolder {

        RoundImageView      avatar;
        RelativeLayout bubble;
        RoundImageView      cover;
        TextView       roomIdText;

        public InviteSendViewHolder(View itemView) {

            super(itemView);
            avatar      = (RoundImageView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble      = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_invite_bubble);
            cover       = (RoundImageView) itemView.findViewById(R.id.item_private_chat_invite_send_cover);
            roomIdText  = (TextView) itemView.findViewById(R.id.item_private_chat_invite_send_roomid);
        }
    }

    private static class InviteReceiveViewHolder extends RecyclerView.ViewHolder {

        RoundImageView      avatar;
        RelativeLayout bubble;
        RoundImageView      cover;
        TextView       roomIdText;

        public InviteReceiveViewHolder(View itemView) {

            super(itemView);
            avatar      = (RoundImageView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble      = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_invite_bubble);
            cover       = (RoundImageView) itemView.findViewById(R.id.item_private_chat_invite_receive_cover);
            roomIdText  = (TextView) itemView.findViewById(R.id.item_private_chat_invite_receive_roomid);
        }
    }

    private static class TimestampViewHolder extends RecyclerView.ViewHolder {

        TextView text;

        public TimestampViewHolder(View itemView) {

            super(itemView);
            text = (TextView) itemView.findViewById(R.id.item_private_chat_timestamp_tv);
        }
    }

    /**
     * Adds the same spacing on all four sides of every item, read in pixels from the _16px
     * dimension when the decoration is created.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing = HSingApplication.getInstance().getResources().getDimensionPixelSize(R.dimen._16px);

        /**
         * Uses the deprecated position-based overload, which RecyclerView's newer getItemOffsets
         * calls by default.
         */
        @Deprecated
        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }

    /**
     * Positions given to the listener come from tags set at bind time, that is indexes into the
     * messages list as it stood when the row was bound.
     */
    public interface OnMessageActionListener {

        /**
         * True when the tapped avatar is the current user's, false when it is the peer's.
         */
        void onPortraitClick(boolean selfPortrait);
        void onShareBubbleClick(View bubble, int pos);
        void onInviteBubbleClick(View bubble, int pos);
        void onTextBubbleLongClick(View bubble, int pos);
        void onResendClick(View icon, int pos);
    }
}
