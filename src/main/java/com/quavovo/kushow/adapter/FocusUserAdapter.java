/*
 * Lists users in a RecyclerView with a single row kind that shows avatar and identity badge,
 * nickname, level, sex icon, zone, follower count and a follow button. onBindViewHolder either
 * fills a row from the user's details or blanks it when they are missing, so recycled rows do not
 * keep stale data. The adapter handles clicks itself, tells the follow button apart from the row
 * with an instanceof check, and passes the position stored in the view's tag to the matching
 * callback.
 */
package com.quavovo.kushow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.model.FocusUser;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.views.FocusBtn;
import com.quavovo.kushow.views.RoundImageView;

import java.util.ArrayList;

public class FocusUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<FocusUser> users;

    private FocusUserItemClickListener itemClickListener;
    private FocusClickListener focusListener;

    public FocusUserAdapter(ArrayList<FocusUser> users) {
        context = HSingApplication.getInstance();
        inflater = LayoutInflater.from(context);
        this.users = users;
    }

    /**
     * Blanks every view of a row, including the rank badge background and the button text, hides
     * the follow button and makes the row unclickable.
     */
    private void clearViewHolder(FocusUserViewHolder holder) {
        holder.headImage.setImageDrawable(null);
        holder.nameText.setText("");
        holder.rankText.setText("");
        holder.rankText.setBackgroundResource(0);
        holder.sexImage.setImageDrawable(null);
        holder.zoneText.setText("");
        holder.fansText.setText("");
        holder.followButton.setBackgroundColor(0);
        holder.followButton.setText("");
        holder.followButton.setVisibility(View.GONE);
        holder.itemView.setClickable(false);
    }

    /**
     * Fills a row from user.mUserInfo, which the caller has already checked is non-null.
     */
    private void bindUser(FocusUserViewHolder holder, FocusUser user, int position) {
        UserInfo userInfo = user.mUserInfo;
        ImageLoader.getInstance().displayImage(userInfo.headImg, holder.headImage, HSingApplication.avatarDisplayOptions);
        holder.headImage.setAnchorIcon(userInfo.getIdentity_icon());
        holder.nameText.setText(userInfo.nick);
        holder.rankText.setText(String.format(HSingApplication.getInstance().getString(R.string.level_d), (user.mUserInfo.userLv)));
        // A sex of 0 picks the boy icon; every other value shows the girl icon.
        holder.sexImage.setImageResource(userInfo.sex == 0 ? R.drawable.boy_60 : R.drawable.girl_60);
        // A zone that is empty or the literal text "null" falls back to the taibei_city string.
        if (TextUtils.isEmpty(userInfo.getZone()) || userInfo.getZone().equals("null")) {
            holder.zoneText.setText(R.string.taibei_city);
        } else {
            holder.zoneText.setText(userInfo.getZone());
        }
        holder.fansText.setText(context.getString(R.string.fans_num) + userInfo.fansNum);
        // The follow button is hidden on the signed-in user's own row, so the cached own user info
        // must be present when binding. For anyone else the button shows type 3 for a mutual
        // follow, 1 for a one-way follow and 2 when not followed.
        if (user.mUid == UserInfoCache.getInstance().getMyUserInfo().uid) {
            holder.followButton.setVisibility(View.GONE);
        } else if (user.isFocus) {
            holder.followButton.setVisibility(View.VISIBLE);
            if (user.isEachFocus) {
                holder.followButton.setType(3);
            } else {
                holder.followButton.setType(1);
            }
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
            holder.followButton.setType(2);
        }

        // Tags are set only when a listener exists; onClick casts them back to the bind-time
        // position.
        if (focusListener != null) {
            holder.followButton.setTag(position);
            holder.followButton.setOnClickListener(this);
        }
        if (itemClickListener != null) {
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return users == null ? 0 : users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only view type 1 is bound; getItemViewType returns 1 for every position, so every row
        // takes this branch.
        switch (getItemViewType(position)) {
            case 1:
                FocusUserViewHolder userHolder = (FocusUserViewHolder)holder;
                FocusUser user = users.get(position);
                if(user.mUserInfo != null) {
                    bindUser(userHolder, user, position);
                } else {
                    clearViewHolder(userHolder);
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                View userView = inflater.inflate(R.layout.search_userinfo_item, parent, false);
                holder = new FocusUserViewHolder(userView);
                break;
        }
        return holder;
    }

    // every row is a followed user
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Looks up the row's seven views once at creation so binding does no findViewById calls.
     */
    private static class FocusUserViewHolder extends RecyclerView.ViewHolder {

        //绑定关注用户信息
        FocusBtn followButton;
        RoundImageView headImage;
        TextView nameText;
        TextView fansText;
        ImageView sexImage;
        TextView zoneText;
        TextView rankText;

        public FocusUserViewHolder(View itemView) {
            super(itemView);
            headImage = (RoundImageView)itemView.findViewById(R.id.search_userinfo_item_head_img);
            nameText = (TextView)itemView.findViewById(R.id.search_userinfo_item_name);
            rankText = (TextView)itemView.findViewById(R.id.search_userinfo_item_rank);
            sexImage = (ImageView)itemView.findViewById(R.id.search_userinfo_item_sex_iv);
            zoneText = (TextView)itemView.findViewById(R.id.search_userinfo_item_zone);
            fansText = (TextView)itemView.findViewById(R.id.search_userinfo_item_fans);
            followButton = (FocusBtn)itemView.findViewById(R.id.search_userinfo_item_action_tv);
        }
    }

    /**
     * A FocusBtn click goes to the focus callback, and the only other view wired here, the row,
     * goes to the item callback. Example: tapping the button on row 5 calls onFocusClick(v, 5).
     */
    @Override
    public void onClick(View v) {
        if (v instanceof FocusBtn) {
            int position = (Integer)v.getTag();
            if (focusListener != null) {
                focusListener.onFocusClick(v, position);
            }
        } else {
            int position = (Integer)v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position);
            }
        }
    }

    public interface FocusUserItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setItemClickListener(FocusUserItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface FocusClickListener {
        void onFocusClick(View view, int position);
    }

    /**
     * Stores the callback only; rows already bound pick up the button wiring on their next bind.
     */
    public void setFocusListener(FocusClickListener listener) {
        this.focusListener = listener;
    }
}
