/*
 * Lists users to pick as good friends, showing each with an avatar, nickname and check icon. It
 * mirrors the current picks into five avatar views owned by the caller. The selectedUsers list is
 * passed in by the caller and only read here. During each getView, refreshSelection copies the
 * first picks into the five avatars and clears the rest. A keyword set through setKeyword
 * underlines its first match in the next row that contains it and is then cleared.
 */
package com.quavovo.kushow.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.ui.holder.ItemViewHolder;
import com.quavovo.kushow.views.RoundImageView;

import java.util.ArrayList;

public class GoodFriendAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserInfo> selectedUsers;
    private ArrayList<UserInfo> users;
    /**
     * Holds the holder of the row bound last. getView points it at the current row's holder before
     * using it.
     */
    private ItemViewHolder holder;
    /**
     * One-shot: getView clears it after the first row it highlights.
     */
    private String keyword;
    /**
     * These avatar views sit outside the list and are filled in order from selectedUsers by
     * refreshSelection.
     */
    private RoundImageView firstAvatar;
    private RoundImageView secondAvatar;
    private RoundImageView thirdAvatar;
    private RoundImageView fourthAvatar;
    private RoundImageView fifthAvatar;

    public GoodFriendAdapter(Context context, ArrayList<UserInfo> users, ArrayList<UserInfo> selectedUsers, RoundImageView firstAvatar, RoundImageView secondAvatar, RoundImageView thirdAvatar, RoundImageView fourthAvatar, RoundImageView fifthAvatar) {
        this.users = null;
        this.selectedUsers = null;
        this.holder = null;
        // Only the application context is kept, and it is used to inflate rows.
        this.context = context.getApplicationContext();
        this.users = users;
        this.selectedUsers = selectedUsers;
        this.firstAvatar = firstAvatar;
        this.secondAvatar = secondAvatar;
        this.thirdAvatar = thirdAvatar;
        this.fourthAvatar = fourthAvatar;
        this.fifthAvatar = fifthAvatar;
    }

    @Override
    public int getCount() {
        return this.users.size();
    }

    @Override
    public Object getItem(int arg0) {
        return this.users.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return (long) arg0;
    }

    /**
     * Takes effect on the next getView; nothing here refreshes the list.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfo user = this.users.get(position);
        int selectedIdx;
        String text;
        if (convertView == null) {
            this.holder = new ItemViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_select_good_friend, parent, false);
            this.holder.avatar = (RoundImageView) convertView.findViewById(R.id.select_good_friend_avatar_riv);
            this.holder.nickText = (TextView) convertView.findViewById(R.id.select_good_friend_nick_tv);
            this.holder.checkIcon = (ImageView) convertView.findViewById(R.id.select_good_friend_check_iv);
            this.holder.divider = convertView.findViewById(R.id.line_view);
            // index records the position at inflation only and is not updated when the view is
            // recycled.
            this.holder.index = position;
            convertView.setTag(this.holder);
        } else {
            this.holder = (ItemViewHolder) convertView.getTag();
        }
        // underline the first match of the search keyword, then clear the keyword
        if (this.keyword != null && user.nick != null && user.nick.contains(this.keyword)) {
            selectedIdx = user.nick.indexOf(this.keyword);
            int kLen = this.keyword.length();
            // For example, nick abcde with keyword bc gives a, then bc wrapped in underline and
            // font tags, then de. The substring bounds are selectedIdx and selectedIdx + kLen,
            // here 1 and 3.
            text = user.nick.substring(0, selectedIdx) + "<u><font color=#ec7f1e>" + user.nick.substring(selectedIdx, selectedIdx + kLen) + "</font></u>" + user.nick.substring(selectedIdx + kLen, user.nick.length());
            this.holder.nickText.setText(Html.fromHtml(text));
            // Clearing here means only one row per setKeyword call gets the highlight: whichever
            // row getView binds first with a match.
            this.keyword = null;
        } else if (user != null) {
            this.holder.nickText.setText(user.nick);
        } else {
            this.holder.nickText.setText("");
        }
        // An empty or null headImg shows the small placeholder avatar instead of loading an image.
        if (TextUtils.isEmpty(user.headImg)) {
            this.holder.avatar.setImageResource(R.drawable.ic_user_space_avatar_small);
        } else {
            ImageLoader.getInstance().displayImage(user.headImg, this.holder.avatar, HSingApplication.avatarDisplayOptions);
        }
        this.holder.avatar.setAnchorIcon(user.getIdentity_icon());
        // Reset to unselected first, because a recycled row may still show the selected icon.
        this.holder.checkIcon.setImageResource(R.drawable.ic_chb_unselected);
        // Each path calls refreshSelection exactly once per getView: with no picks, on the first
        // uid match, or at the last pick when none matched.
        if (this.selectedUsers.size() == 0) {
            refreshSelection();
        } else {
            selectedIdx = 0;
            // A pick matches a row by uid, not by object reference.
            while (selectedIdx < this.selectedUsers.size()) {
                if (this.selectedUsers.get(selectedIdx).uid == user.uid) {
                    this.holder.checkIcon.setImageResource(R.drawable.ic_chb_selected);
                    refreshSelection();
                    break;
                } else if (selectedIdx == this.selectedUsers.size() + -1) {
                    refreshSelection();
                }
                selectedIdx++;
            }
        }
        // The last row, at index users.size() - 1, has no visible divider.
        if (position == this.users.size() - 1) {
            this.holder.divider.setVisibility(View.INVISIBLE);
        } else {
            this.holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Binds the first N avatar views from the first N picks in list order and clears the views
     * after them. For example, three picks fill the first three views, and clearAvatarsFrom(3)
     * empties the fourth and fifth. With more than five picks no avatar changes. Each case prints
     * its count to standard output.
     */
    private void refreshSelection() {
        switch (this.selectedUsers.size()) {
            case 0:
                System.out.println("選中0個");
                clearAvatarsFrom(0);
                return;
            case 1:
                System.out.println("選中1個");
                bindAvatar(this.selectedUsers.get(0).headImg, this.selectedUsers.get(0).getIdentity_icon(), this.firstAvatar);
                clearAvatarsFrom(1);
                return;
            case 2:
                System.out.println("選中2個");
                bindAvatar(this.selectedUsers.get(0).headImg, this.selectedUsers.get(0).getIdentity_icon(), this.firstAvatar);
                bindAvatar(this.selectedUsers.get(1).headImg, this.selectedUsers.get(1).getIdentity_icon(), this.secondAvatar);
                clearAvatarsFrom(2);
                return;
            case 3:
                System.out.println("選中3個");
                bindAvatar(this.selectedUsers.get(0).headImg, this.selectedUsers.get(0).getIdentity_icon(), this.firstAvatar);
                bindAvatar(this.selectedUsers.get(1).headImg, this.selectedUsers.get(1).getIdentity_icon(), this.secondAvatar);
                bindAvatar(this.selectedUsers.get(2).headImg, this.selectedUsers.get(2).getIdentity_icon(), this.thirdAvatar);
                clearAvatarsFrom(3);
                return;
            case 4:
                System.out.println("選中4個");
                bindAvatar(this.selectedUsers.get(0).headImg, this.selectedUsers.get(0).getIdentity_icon(), this.firstAvatar);
                bindAvatar(this.selectedUsers.get(1).headImg, this.selectedUsers.get(1).getIdentity_icon(), this.secondAvatar);
                bindAvatar(this.selectedUsers.get(2).headImg, this.selectedUsers.get(2).getIdentity_icon(), this.thirdAvatar);
                bindAvatar(this.selectedUsers.get(3).headImg, this.selectedUsers.get(3).getIdentity_icon(), this.fourthAvatar);
                clearAvatarsFrom(4);
                return;
            case 5:
                System.out.println("選中5個");
                bindAvatar(this.selectedUsers.get(0).headImg, this.selectedUsers.get(0).getIdentity_icon(), this.firstAvatar);
                bindAvatar(this.selectedUsers.get(1).headImg, this.selectedUsers.get(1).getIdentity_icon(), this.secondAvatar);
                bindAvatar(this.selectedUsers.get(2).headImg, this.selectedUsers.get(2).getIdentity_icon(), this.thirdAvatar);
                bindAvatar(this.selectedUsers.get(3).headImg, this.selectedUsers.get(3).getIdentity_icon(), this.fourthAvatar);
                bindAvatar(this.selectedUsers.get(4).headImg, this.selectedUsers.get(4).getIdentity_icon(), this.fifthAvatar);
                clearAvatarsFrom(5);
                return;
            default:
                return;
        }
    }

    /**
     * An empty or null url shows the placeholder avatar; otherwise the image is loaded with the
     * avatar display options. The anchor icon is set in both cases.
     */
    private void bindAvatar(String url, String icoName, RoundImageView view) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(R.drawable.ic_user_space_avatar_small);
        } else {
            ImageLoader.getInstance().displayImage(url, view, HSingApplication.avatarDisplayOptions);
        }
        view.setAnchorIcon(icoName);
    }

    /**
     * Empties the avatar views from 0-based slot idx through the fifth. idx 2 clears the third,
     * fourth and fifth, and idx 5 or more clears none. Each view gets setImageResource(0) and then
     * setImageDrawable(null).
     */
    private void clearAvatarsFrom(int idx) {
        switch (idx) {
            case 0:
                this.firstAvatar.setImageResource(0);
                this.secondAvatar.setImageResource(0);
                this.thirdAvatar.setImageResource(0);
                this.fourthAvatar.setImageResource(0);
                this.fifthAvatar.setImageResource(0);
                this.firstAvatar.setImageDrawable(null);
                this.secondAvatar.setImageDrawable(null);
                this.thirdAvatar.setImageDrawable(null);
                this.fourthAvatar.setImageDrawable(null);
                this.fifthAvatar.setImageDrawable(null);
                return;
            case 1:
                this.secondAvatar.setImageResource(0);
                this.thirdAvatar.setImageResource(0);
                this.fourthAvatar.setImageResource(0);
                this.fifthAvatar.setImageResource(0);
                this.secondAvatar.setImageDrawable(null);
                this.thirdAvatar.setImageDrawable(null);
                this.fourthAvatar.setImageDrawable(null);
                this.fifthAvatar.setImageDrawable(null);
                return;
            case 2:
                this.thirdAvatar.setImageResource(0);
                this.fourthAvatar.setImageResource(0);
                this.fifthAvatar.setImageResource(0);
                this.thirdAvatar.setImageDrawable(null);
                this.fourthAvatar.setImageDrawable(null);
                this.fifthAvatar.setImageDrawable(null);
                return;
            case 3:
                this.fourthAvatar.setImageResource(0);
                this.fifthAvatar.setImageResource(0);
                this.fourthAvatar.setImageDrawable(null);
                this.fifthAvatar.setImageDrawable(null);
                return;
            case 4:
                this.fifthAvatar.setImageResource(0);
                this.fifthAvatar.setImageDrawable(null);
                return;
            default:
                return;
        }
    }
}
