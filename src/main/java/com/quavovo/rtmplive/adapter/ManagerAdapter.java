/*
 * Backs a list of room managers and muted users, with header rows, on top of
 * LoadMoreRecyclerAdapter. setData fills the users list and the two counts. bindContentViewHolder
 * maps each adapter position to a header or to a users index. bindItem attaches click listeners
 * that all reuse one ConfirmDialog owned by the adapter. Confirming in that dialog records the
 * users index in selectedPosition, shows loadingView and sends a KRoomJNI.setRole request.
 * removeItem then deletes the recorded row and adjusts the counts. Role 2 shows both sections and
 * role 1 only the muted section.
 */
package com.quavovo.rtmplive.adapter;

import JNI.pack.KRoomUserInfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.ui.adapter.LoadMoreRecyclerAdapter;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows room managers and muted users in one list. users holds the managers first, then the muted
 * users, and header rows are added around them when binding.
 */
public class ManagerAdapter extends LoadMoreRecyclerAdapter<KRoomUserInfo> {
    /**
     * One dialog serves all rows. The negative button is set once here, while the content and
     * positive button are replaced by each row click before show().
     */
    ConfirmDialog dialog;
    Context context;
    /**
     * Handed to setItems once and refilled in place by setData; it is never reassigned.
     */
    List<KRoomUserInfo> users;
    /**
     * Index into users of the row last confirmed in the dialog. removeItem() deletes this index,
     * so the confirm listeners must set it first.
     */
    int selectedPosition = 0;
    /**
     * Number of leading users entries that are managers; the stopTalkCount entries after them are
     * muted users.
     */
    private int managerCount;
    private int stopTalkCount;
    private int role;
    /**
     * Stays false until the first setData, so the list shows no rows, not even headers, before
     * data arrives.
     */
    private boolean dataLoaded = false;
    /**
     * Shown by the confirm listeners when a role request is sent; nothing in this class hides it.
     */
    LoadingTextView loadingView;

    public ManagerAdapter(Context context, LoadingTextView loadingView) {
        this.context = context;
        this.loadingView = loadingView;
        users = new ArrayList<>();
        setItems(users);
        dialog = new ConfirmDialog(context);
        dialog.setNegativeButton(context.getString(R.string.no), new DialogCancelListener(this));
    }

    /**
     * Each call rebuilds users and both counts from scratch and switches the row layout to the
     * given role.
     */
    public void setData(final List<KRoomUserInfo> managers, final List<KRoomUserInfo> stopTalkUsers, int role) {
        this.role = role;
        dataLoaded = true;
        users.clear();
        // Managers are kept only for role 2. For any other role the managers list is ignored and
        // managerCount is 0. A null list counts as empty.
        if (managers != null && role == 2) {
            managerCount = managers.size();
            users.addAll(managers);
        } else {
            managerCount = 0;
        }
        if (stopTalkUsers != null) {
            stopTalkCount = stopTalkUsers.size();
            users.addAll(stopTalkUsers);
        } else {
            stopTalkCount = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (dataLoaded) {
            int num = users.size();
            if (role == 2) {
                // Role 2 adds both headers, so 3 managers and 2 muted users give 7 rows. Any other
                // role adds one header, so 2 muted users give 3 rows.
                num += 2;
            } else {
                num++;
            }
            return num;
        } else {
            return 0;
        }
    }

    @Override
    protected int getContentViewType(int position) {
        // Each position becomes its own view type. RecyclerView pools holders by type, so a holder
        // is only recycled into the same position.
        return position;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.item_liveshow_manager, parent, false);
        // The tag must be set before the holder is built, because the ManagerViewHolder
        // constructor unboxes it and would throw on a null tag.
        v.setTag(viewType);
        return new ManagerViewHolder(v);
    }

    /**
     * Role 2 layout: 0 is the manager header and 1..managerCount are managers. managerCount+1 is
     * the muted header, and later rows are muted users at position-2. With 3 managers, the muted
     * header is at 4 and row 5 maps to users index 3. Role 1 has its header at 0 and users at
     * position-1.
     */
    @Override
    protected void bindContentViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ManagerViewHolder viewHolder = (ManagerViewHolder) holder;
        if (role == 2) {
            if (position == 0) {
                viewHolder.managerHeader.setVisibility(View.VISIBLE);
                viewHolder.mutedHeader.setVisibility(View.GONE);
                viewHolder.userRow.setVisibility(View.GONE);
                if (managerCount != 0) {
                    viewHolder.managerNoData.setVisibility(View.GONE);
                } else {
                    viewHolder.managerNoData.setVisibility(View.VISIBLE);
                }
            } else if (position == 1) {
                // With no managers the muted header sits at managerCount + 1 = 1, so this repeats
                // the muted-header branch below.
                if (managerCount == 0) {
                    viewHolder.managerHeader.setVisibility(View.GONE);
                    viewHolder.mutedHeader.setVisibility(View.VISIBLE);
                    viewHolder.userRow.setVisibility(View.GONE);
                    if (stopTalkCount != 0) {
                        viewHolder.stopTalkNoData.setVisibility(View.GONE);
                    } else {
                        viewHolder.stopTalkNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.managerHeader.setVisibility(View.GONE);
                    viewHolder.mutedHeader.setVisibility(View.GONE);
                    viewHolder.userRow.setVisibility(View.VISIBLE);
                    // Reached only when managerCount > 0, so position 1 is the first manager at
                    // users index 0.
                    bindItem(viewHolder, 0, true);
                }
            } else {
                if (position == managerCount + 1) {
                    viewHolder.managerHeader.setVisibility(View.GONE);
                    viewHolder.mutedHeader.setVisibility(View.VISIBLE);
                    viewHolder.userRow.setVisibility(View.GONE);
                    if (stopTalkCount != 0) {
                        viewHolder.stopTalkNoData.setVisibility(View.GONE);
                    } else {
                        viewHolder.stopTalkNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.managerHeader.setVisibility(View.GONE);
                    viewHolder.mutedHeader.setVisibility(View.GONE);
                    viewHolder.userRow.setVisibility(View.VISIBLE);
                    // With 2 managers, position 2 binds users index 1 as a manager, position 3 is
                    // the muted header, and position 4 binds index 2 as a muted user.
                    if (position < managerCount + 1) {
                        bindItem(viewHolder, position - 1, true);
                    } else {
                        // Subtracting both headers maps back into users, where muted users follow
                        // the managers.
                        bindItem(viewHolder, position - 2, false);
                    }
                }
            }
        } else if (role == 1) {
            if (position == 0) {
                viewHolder.managerHeader.setVisibility(View.GONE);
                viewHolder.mutedHeader.setVisibility(View.VISIBLE);
                viewHolder.userRow.setVisibility(View.GONE);
                if (stopTalkCount != 0) {
                    viewHolder.stopTalkNoData.setVisibility(View.GONE);
                } else {
                    viewHolder.stopTalkNoData.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.managerHeader.setVisibility(View.GONE);
                viewHolder.mutedHeader.setVisibility(View.GONE);
                viewHolder.userRow.setVisibility(View.VISIBLE);
                // For role 1, users holds only muted users because setData drops managers. Each
                // row therefore binds users index position - 1 with the stop-talk button.
                bindItem(viewHolder, position - 1, false);
            }
        }
    }

    /**
     * flag true marks a manager row and hides the stop-talk button; false hides the cancel-manager
     * button. The listeners capture the users index, not the adapter position.
     */
    private void bindItem(ManagerViewHolder viewHolder, int position, boolean flag) {
        // Values are read from users at this index, so after removeItem shifts the list every row
        // must be rebound, which notifyDataSetChanged does.
        viewHolder.icon.setAnchorIcon(users.get(position).getPropers().getIdenurl());
        ImageLoader.getInstance().displayImage(users.get(position).getAvatar(), viewHolder.icon, HSingApplication.avatarDisplayOptions);
        viewHolder.name.setText(users.get(position).getNick());
        if (flag) {
            viewHolder.stopTalkButton.setVisibility(View.GONE);
            viewHolder.cancelManagerButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cancelManagerButton.setVisibility(View.GONE);
            viewHolder.stopTalkButton.setVisibility(View.VISIBLE);
        }
        // Both buttons get fresh listeners on every bind, including the hidden one, and each
        // listener holds this users index.
        viewHolder.cancelManagerButton.setOnClickListener(new CancelManagerClickListener(this, position));
        viewHolder.stopTalkButton.setOnClickListener(new StopTalkClickListener(this, position));
    }

    public void removeItem() {
        // Indices below managerCount are managers. With managerCount 3, selectedPosition 2 lowers
        // managerCount to 2, while selectedPosition 3 lowers stopTalkCount.
        if (selectedPosition < managerCount) {
            managerCount--;
        } else {
            stopTalkCount--;
        }
        users.remove(selectedPosition);
        // A full refresh rebinds every row, because header positions shift whenever managerCount
        // changes.
        notifyDataSetChanged();
    }

    /**
     * Each row has three alternative sections: managerHeader is the manager header, mutedHeader the muted
     * header and userRow a user entry. Binding shows exactly one of them.
     */
    class ManagerViewHolder extends RecyclerView.ViewHolder {
        private TextView managerTab;
        private LinearLayout managerNoData;
        private RoundImageView icon;
        private ImageView cancelManagerButton;
        private TextView name;
        private TextView stopTalkTab;
        private TextView stopTalkNoData;
        private ImageView stopTalkButton;
        private LinearLayout managerHeader;
        private LinearLayout mutedHeader;
        private LinearLayout userRow;

        public ManagerViewHolder(final View itemView) {
            super(itemView);
            int index = (int) itemView.getTag();
            managerTab = (TextView) itemView.findViewById(R.id.item_liveshow_manager_managertap);
            managerNoData = (LinearLayout) itemView.findViewById(R.id.item_liveshow_manager_managernodata);
            stopTalkTab = (TextView) itemView.findViewById(R.id.item_liveshow_manager_stoptalktap);
            stopTalkNoData = (TextView) itemView.findViewById(R.id.item_liveshow_manager_stoptalknodata);
            icon = (RoundImageView) itemView.findViewById(R.id.item_liveshow_manager_icon);
            name = (TextView) itemView.findViewById(R.id.item_liveshow_manager_name);
            cancelManagerButton = (ImageView) itemView.findViewById(R.id.item_liveshow_manager_canclemanager);
            stopTalkButton = (ImageView) itemView.findViewById(R.id.item_liveshow_manager_cantalk);
            managerHeader = (LinearLayout) itemView.findViewById(R.id.item_liveshow_manager1);
            mutedHeader = (LinearLayout) itemView.findViewById(R.id.item_liveshow_manager2);
            userRow = (LinearLayout) itemView.findViewById(R.id.item_liveshow_manager3);
        }
    }

}
