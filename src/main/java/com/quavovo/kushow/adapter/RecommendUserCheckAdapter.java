/*
 * Lists recommended users in a RecyclerView. Each row shows an avatar and a name, then either a
 * fan count and area or a Facebook-friend label, and a check mark that reflects the user's isCheck
 * flag. Clicks on a row's check area go through FocusCheckClickListener, which reads the bound
 * position from the view tag and passes it to the ItemClickListener given to the constructor.
 * Nothing here changes isCheck; the adapter only reflects it.
 */
package com.quavovo.kushow.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.ItemClickListener;
import com.quavovo.kushow.model.FocusUser;
import com.quavovo.kushow.views.RoundImageView;

import java.util.ArrayList;

public class RecommendUserCheckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the child views of hot_list_item, looked up once for each created row.
     */
    public class FocusUserViewHolder extends RecyclerView.ViewHolder  {
        public RelativeLayout rootLayout;
        public RoundImageView portrait;
        public TextView nameText;
        public TextView fansText;
        public TextView areaText;
        private TextView fbText;
        public ImageView checkIcon;

        public RelativeLayout checkLayout;

        public FocusUserViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.user_rlayout);
            portrait = (RoundImageView) itemView.findViewById(R.id.user_portrait);
            fbText = (TextView) itemView.findViewById(R.id.user_fb);
            nameText = (TextView) itemView.findViewById(R.id.user_name);
            fansText = (TextView) itemView.findViewById(R.id.user_fans_num);
            areaText = (TextView) itemView.findViewById(R.id.user_area);
            checkIcon = (ImageView) itemView.findViewById(R.id.is_check_focus);
            checkLayout = (RelativeLayout) itemView.findViewById(R.id.is_check_focus_rlayout);
        }
    }

    private ArrayList<FocusUser> users;
    /**
     * This field is package-visible so FocusCheckClickListener can read it. When it is null, check
     * clicks are ignored.
     */
    ItemClickListener clickListener;

    public RecommendUserCheckAdapter(ArrayList<FocusUser> users, ItemClickListener clickListener) {
        this.users = users;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever viewType is, since this adapter defines a single
        // row type.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_list_item, parent, false);
        return new FocusUserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FocusUserViewHolder viewHolder = (FocusUserViewHolder) holder;
        FocusUser item = users.get(position);
        ImageLoader.getInstance().displayImage(item.mUserInfo.headImg, viewHolder.portrait,
                HSingApplication.avatarDisplayOptions);
        viewHolder.portrait.setAnchorIcon(item.mUserInfo.getIdentity_icon());
        viewHolder.nameText.setText(item.mUserInfo.nick);

        // Users with no Facebook name show fans and area, and all others show only the
        // Facebook-friend text. Each branch sets the visibility of all three views because holders
        // are reused between users.
        if (TextUtils.isEmpty(item.mUserInfo.getFb_name())) {
            viewHolder.fbText.setVisibility(View.GONE);
            viewHolder.fansText.setVisibility(View.VISIBLE);
            viewHolder.areaText.setVisibility(View.VISIBLE);
            // fans_d is a format pattern filled with fansNum; the area text comes from the user's
            // zone.
            viewHolder.fansText.setText(String.format(HSingApplication.getInstance().getString(R.string.fans_d), item.mUserInfo.fansNum));
            viewHolder.areaText.setText(item.mUserInfo.getZone());
        } else {
            viewHolder.fansText.setVisibility(View.GONE);
            viewHolder.areaText.setVisibility(View.GONE);
            viewHolder.fbText.setVisibility(View.VISIBLE);
            viewHolder.fbText.setText(String.format(
                    HSingApplication.getInstance().getString(R.string.facebook_friend_s), item.mUserInfo.getFb_name()));
        }

        // The check icon's activated state mirrors isCheck. Setting it both ways clears a check
        // left from another user on a reused holder.
        if (item.isCheck) {
            viewHolder.checkIcon.setActivated(true);
        } else {
            viewHolder.checkIcon.setActivated(false);
        }

        // The tag stores the position at bind time, so FocusCheckClickListener reports the
        // position this row was last bound at.
        viewHolder.checkLayout.setTag(position);
        viewHolder.checkLayout.setOnClickListener(new FocusCheckClickListener(this));
    }

    /**
     * Every row reports the id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

}
