/*
 * Shows a phone-contacts list that mixes three kinds of row, chosen per item by ContactsUser.type:
 * section headers, contacts who are not app users with an invite action, and app users with an
 * avatar, nickname and follow button. onCreateViewHolder inflates the layout for a type and
 * onBindViewHolder fills it, stamping each clickable view's tag with its adapter position. The
 * adapter is the single click listener for all of those views, and onClick uses the view id to
 * route the tagged position to the invite, follow or item-click callback. Click handlers are
 * attached only while binding, so listeners should be set before rows are bound.
 */
package com.quavovo.kushow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.ContactsUser;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.views.FocusBtn;
import com.quavovo.kushow.views.RoundImageView;

import java.util.ArrayList;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    private Context context;
    private ArrayList<ContactsUser> contacts;
    private LayoutInflater inflater;

    private ItemClickListener itemClickListener;
    private ContactInviteListener inviteListener;
    private FollowClickListener followListener;

    public ContactsAdapter(ArrayList<ContactsUser> contacts) {
        context = HSingApplication.getInstance();
        inflater = LayoutInflater.from(context);
        this.contacts = contacts;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type drives both the layout choice and the binding; it must be one of the
        // three ContactsUser type constants, since onCreateViewHolder has a branch only for those.
        return contacts.get(position).type;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case ContactsUser.TYPE_NOT_HSING_USER: // contact
                view = inflater.inflate(R.layout.list_item_contacts, parent, false);
                holder = new ContactViewHolder(view);
                break;
            case ContactsUser.TYPE_HSING_USER: // friend
                view = inflater.inflate(R.layout.fb_friend_item, parent, false);
                holder = new FriendViewHolder(view);
                break;
            case ContactsUser.TYPE_SECTION: // section
                view = inflater.inflate(R.layout.section, parent, false);
                holder = new SectionViewHolder(view);
                break;
        }
        return  holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactsUser contact = contacts.get(position);
        // The type is read again so the cast below matches the holder created for this position's
        // type.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ContactsUser.TYPE_NOT_HSING_USER:
                ContactViewHolder contactHolder = (ContactViewHolder)holder;
                contactHolder.nameText.setText(contact.name);
                // Only the action text is made clickable and tagged with the position; the row
                // itself is set unclickable below.
                if (inviteListener != null) {
                    contactHolder.actionText.setTag(position);
                    contactHolder.actionText.setOnClickListener(this);
                }
                contactHolder.itemView.setClickable(false);
                break;
            case ContactsUser.TYPE_HSING_USER:
                FriendViewHolder friendHolder = (FriendViewHolder)holder;
                // A friend row without user details is cleared instead, so a recycled holder shows
                // none of a previous friend's data.
                if(contact.userInfo != null) {
                    bindFriend(friendHolder, contact, position);
                } else {
                    bindEmptyFriend(friendHolder);
                }
                break;
            case ContactsUser.TYPE_SECTION:
                SectionViewHolder sectionHolder = (SectionViewHolder)holder;
                sectionHolder.sectionText.setText(contact.section);
                sectionHolder.itemView.setClickable(false);
                break;
        }
    }

    /**
     * Fills a friend row: nickname, avatar loaded with the shared avatar options plus an identity
     * badge, and the follow button's type taken from isFocus, 1 when following and 2 when not. The
     * button is made visible again because bindEmptyFriend hides it on holders that get recycled.
     */
    private void bindFriend(FriendViewHolder holder, ContactsUser contact, int position) {
        UserInfo userInfo = contact.userInfo;
        holder.nickText.setText(userInfo.nick);
        holder.followButton.setVisibility(View.VISIBLE);
        if (contact.isFocus) {
            holder.followButton.setType(1);
        } else {
            holder.followButton.setType(2);
        }
        ImageLoader.getInstance().displayImage(userInfo.headImg, holder.headImage, HSingApplication.avatarDisplayOptions);
        holder.headImage.setAnchorIcon(userInfo.getIdentity_icon());

        // Tags hold the adapter position at bind time; onClick casts the tag back to Integer, so
        // any view that reaches onClick must carry one.
        if (itemClickListener != null) {
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }
        if (followListener != null) {
            holder.followButton.setTag(position);
            holder.followButton.setOnClickListener(this);
        }
    }

    /**
     * Resets a friend row to the placeholder avatar with no name and no follow button, and stops
     * the row taking clicks.
     */
    private void bindEmptyFriend(FriendViewHolder holder) {
        holder.headImage.setImageResource(R.drawable.ic_no_back);
        holder.nickText.setText("");
        holder.followButton.setVisibility(View.GONE);
        holder.itemView.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // Example: the follow button at position 4 carries tag 4, its id matches the follow
        // branch, and onFollowClick(v, 4) runs.
        int position = (Integer)v.getTag();
        switch (v.getId()) {
            case R.id.list_item_contacts_action_tv:
                if (inviteListener != null) {
                    inviteListener.onInviteClick(v, position);
                }
                break;
            case R.id.fb_friend_item_action_tv:
                if (followListener != null) {
                    followListener.onFollowClick(v, position);
                }
                break;
            // Any other view, such as a friend row's itemView, ends up here.
            default:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
                break;
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        //bind section view
        TextView sectionText;

        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionText = (TextView)itemView.findViewById(R.id.section_tv);
        }
    }

    private class FriendViewHolder extends RecyclerView.ViewHolder {

        //bind friend view
        RoundImageView headImage;
        TextView nickText;
        FocusBtn followButton;

        public FriendViewHolder(View itemView) {
            super(itemView);
            headImage = (RoundImageView)itemView.findViewById(R.id.fb_friend_item_head);
            nickText = (TextView)itemView.findViewById(R.id.fb_friend_item_name);
            followButton = (FocusBtn)itemView.findViewById(R.id.fb_friend_item_action_tv);
        }
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder {

        //bind contact view
        TextView nameText;
        TextView actionText;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.list_item_contacts_name_tv);
            actionText = (TextView)itemView.findViewById(R.id.list_item_contacts_action_tv);
        }
    }

    /**
     * The setters only store the callback; rows bound earlier keep whatever click wiring they got
     * at bind time.
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setFollowListener(FollowClickListener listener) {
        this.followListener = listener;
    }

    public void setInviteListener(ContactInviteListener listener) {
        this.inviteListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ContactInviteListener {
        void onInviteClick(View view, int position);
    }

    public interface FollowClickListener {
        void onFollowClick(View view, int position);
    }
}
