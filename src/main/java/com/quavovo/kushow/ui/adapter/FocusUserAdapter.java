/*
 * Shows a fixed list of FocusUser rows in a RecyclerView, each with an avatar, nickname, sex icon,
 * follow button and divider. The holder binds a row and stores its position in the tags of the row
 * view and the follow button, with the adapter itself as their click listener. onClick reads that
 * tag back: the row view opens the user's space, and any other view reports its id and position to
 * the PositionCallback.
 */
package com.quavovo.kushow.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.model.FocusUser;
import com.quavovo.kushow.ui.activity.UserSpaceActivity;
import com.quavovo.kushow.views.FocusBtn;
import com.quavovo.kushow.views.RoundImageView;

import java.util.ArrayList;

public class FocusUserAdapter extends LoadMoreRecyclerAdapter<FocusUser> implements View.OnClickListener {
    private Context context;
    /**
     * Receives clicks on every view other than the row itself. It may be null, and then those
     * clicks do nothing.
     */
    private PositionCallback listener;

    private class FocusUserHolder extends RecyclerView.ViewHolder {
        private View divider;
        private FocusBtn focusButton;
        private RoundImageView avatar;
        private TextView nickText;
        private ImageView sexIcon;
        private View itemView;

        public FocusUserHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.avatar = (RoundImageView) itemView.findViewById(R.id.item_interest_avatar_riv);
            this.nickText = (TextView) itemView.findViewById(R.id.item_interest_nick_tv);
            this.sexIcon = (ImageView) itemView.findViewById(R.id.item_interest_sex_iv);
            this.focusButton = (FocusBtn) itemView.findViewById(R.id.item_interest_focus_tv);
            this.divider = itemView.findViewById(R.id.item_interest_line);
        }

        public void bind(int position) {

            FocusUser item = FocusUserAdapter.this.getItem(position);
            ImageLoader.getInstance().displayImage(item.mUserInfo.headImg, this.avatar, HSingApplication.avatarDisplayOptions);
            this.avatar.setAnchorIcon(item.mUserInfo.getIdentity_icon());
            this.nickText.setText(item.mUserInfo.nick);
            // Only 0 and 1 pick an icon. Any other value clears the icon.
            if (item.mUserInfo.sex == 0) {
                this.sexIcon.setImageResource(R.drawable.boy_60);
            } else if (item.mUserInfo.sex == 1) {
                this.sexIcon.setImageResource(R.drawable.girl_60);
            } else {
                this.sexIcon.setImageDrawable(null);
            }
            // The tag holds the position from this bind, and onClick reads it back, so it stays
            // right only until the row is bound again.
            this.focusButton.setTag(Integer.valueOf(position));
            this.focusButton.setOnClickListener(FocusUserAdapter.this);
            this.itemView.setTag(Integer.valueOf(position));
            this.itemView.setOnClickListener(FocusUserAdapter.this);
            // Button type is 3 when followed and mutual, 1 when followed only, and 2 when not
            // followed. isEachFocus counts only when isFocus is true.
            if (item.isFocus) {
                if (item.isEachFocus) {
                    this.focusButton.setType(3);
                } else {
                    this.focusButton.setType(1);
                }
            } else {
                this.focusButton.setType(2);
            }

            // The last data row, at index getDataCount() - 1, has no visible divider.
            if (position == FocusUserAdapter.this.getDataCount() - 1) {
                this.divider.setVisibility(View.INVISIBLE);
            } else {
                this.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    public FocusUserAdapter(Context context, ArrayList<FocusUser> users, PositionCallback l) {
        this.context = context;
        this.listener = l;
        setItems(users);
        setHasMore(false);
        setLoadMoreHidden(true);
    }

    @Override
    protected int getContentViewType(int position) {
        // All content rows share one view type, so any FocusUserHolder can be reused for any
        // position.
        return -101;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int contentViewType) {
        return new FocusUserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interest_person, parent, false));
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int realPosition) {
        ((FocusUserHolder) holder).bind(realPosition);
    }

    /**
     * Starts UserSpaceActivity with the uid as extra_uid. A uid of 0 is skipped and nothing opens.
     */
    public void openUserSpace(Context context, int uid) {
        if (uid != 0) {
            Intent intent = new Intent(context, UserSpaceActivity.class);
            intent.putExtra("extra_uid", uid);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // The view id picks the action: item_interest_rlayout opens the space of the user at the
        // tagged position. Any other id, such as the follow button's, goes to the callback with
        // that id and position.
        switch (v.getId()) {
            case R.id.item_interest_rlayout:
                openUserSpace(this.context, getItem(((Integer) v.getTag()).intValue()).mUserInfo.uid);
                return;
            default:
                if (this.listener != null) {
                    this.listener.onPositionChanged(v.getId(), ((Integer) v.getTag()).intValue());
                    return;
                }
                return;
        }
    }
}
