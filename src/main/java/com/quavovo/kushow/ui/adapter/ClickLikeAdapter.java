/*
 * Rows are read straight from the list passed in, followed by one footer row while load-more is
 * enabled or the footer is set visible. getView draws the footer once the position passes the
 * list's end, and there calls the load-more listener at most once per list size. Each follow
 * button carries its row position as a tag, which onClick reads back for the item listener.
 */
package com.quavovo.kushow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.callback2.ItemClickListener;
import com.quavovo.kushow.model.FriendsSongLikeItem;
import com.quavovo.kushow.views.FocusBtn;
import com.quavovo.kushow.views.RoundImageView;

import java.util.ArrayList;

/**
 * The people who liked a video, each with a follow button, and a footer row that asks for the
 * next page when it comes into view. The follow button's clicks go to the listener with the row's
 * position.
 */
public class ClickLikeAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private ArrayList<FriendsSongLikeItem> items;
    private ItemClickListener listener;
    private ActionListener loadMoreListener;
    /**
     * Starts true, so a new adapter shows the footer and may ask for a page; false shows
     * load_no_more and stops the callback.
     */
    private boolean loadMoreEnabled = true;
    /**
     * Keeps the footer row when loading is off, so load_no_more can still be shown.
     */
    private boolean footerVisible = false;
    /** The list size at the last load-more call, so one size asks only once. */
    private int requestedSize = -1;

    public ClickLikeAdapter(Context context, ArrayList<FriendsSongLikeItem> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setOnLoadMoreListener(ActionListener listener) {
        this.loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public void setFooterVisible(boolean visible) {
        this.footerVisible = visible;
    }

    @Override
    public int getCount() {
        // The footer takes one more row.
        return items.size() + (footerVisible || loadMoreEnabled ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The footer position returns null instead of throwing.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 keeps footer views apart from item views, so the casts in getView never get a
        // recycled view of the wrong kind.
        return position < items.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= items.size()) {
            // A recycled footer view is reused as it is; only its text is set again.
            TextView footer = convertView != null ? (TextView) convertView : (TextView) LayoutInflater
                    .from(context).inflate(R.layout.list_item_click_like_footer, parent, false);
            footer.setText(loadMoreEnabled ? R.string.load_more : R.string.load_no_more);
            // Reaching the footer asks for the next page.
            if (loadMoreEnabled && loadMoreListener != null && requestedSize != items.size()) {
                // Set before the call, so drawing the footer twice with 20 items asks once; when
                // the list grows to 40, the next draw asks again.
                requestedSize = items.size();
                loadMoreListener.onActionDone();
            }
            return footer;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_click_like, parent, false);
        }
        FriendsSongLikeItem item = items.get(position);
        RoundImageView avatar = (RoundImageView) convertView.findViewById(R.id.item_click_like_avatar_riv);
        ImageLoader.getInstance().displayImage(item.mUserInfo.headImg, avatar, HSingApplication.avatarDisplayOptions);
        // Set on each bind, because a recycled row may still show the previous user's icon.
        avatar.setAnchorIcon(item.mUserInfo.getIdentity_icon());
        ((TextView) convertView.findViewById(R.id.item_click_like_nick_tv)).setText(item.mUserInfo.nick);
        FocusBtn focusBtn = (FocusBtn) convertView.findViewById(R.id.item_address_book_focus_tv);
        // 3 followed each other, 1 followed, 2 not followed.
        focusBtn.setType(item.isFocus ? (item.isFan ? 3 : 1) : 2);
        // Rewritten on each bind, since convertView may have held another row.
        focusBtn.setTag(position);
        focusBtn.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the Integer set in getView; the listener gets the button, not the row.
            listener.onItemClick(v, (Integer) v.getTag());
        }
    }
}
