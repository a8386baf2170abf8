/*
 * Shows the same three-kind contacts list as ContactsAdapter, with section headers, non-user
 * contacts with an invite action, and app users, but app-user rows use their own layout that adds
 * the contact's name, prefixed by a localized label, beside the nickname. Creation and binding are
 * keyed by ContactsUser.type, every clickable view is tagged with its adapter position, and
 * onClick routes that position to the invite, follow or item callback by view id. Click handlers
 * are attached during binding only when the matching listener is already set.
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

public class EncoreContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    private Context context;
    private ArrayList<ContactsUser> contacts;
    private LayoutInflater inflater;

    private EncoreItemClickListener itemClickListener;
    private EncoreInviteListener inviteListener;
    private EncoreFollowListener followListener;

    public EncoreContactsAdapter(ArrayList<ContactsUser> contacts) {
        context = HSingApplication.getInstance();
        inflater = LayoutInflater.from(context);
        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type selects both the layout and the bind branch; only the three ContactsUser
        // type constants have a layout here.
        return contacts.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case ContactsUser.TYPE_NOT_HSING_USER: // contact
                view = inflater.inflate(R.layout.list_item_contacts, parent, false);
                holder = new EncoreContactViewHolder(view);
                break;
            case ContactsUser.TYPE_HSING_USER: // friend
                view = inflater.inflate(R.layout.list_item_contacts_encore, parent, false);
                holder = new EncoreFriendViewHolder(view);
                break;
            case ContactsUser.TYPE_SECTION: // section
                view = inflater.inflate(R.layout.section, parent, false);
                holder = new EncoreSectionViewHolder(view);
                break;
        }
        return  holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactsUser contact = contacts.get(position);
        // The type is read again so each cast below matches the holder made for it in
        // onCreateViewHolder.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ContactsUser.TYPE_NOT_HSING_USER:
                EncoreContactViewHolder contactHolder = (EncoreContactViewHolder)holder;
                contactHolder.nameText.setText(contact.name);
                // Only the invite text reacts to clicks; it carries the position in its tag while
                // the row itself is made unclickable.
                if (inviteListener != null) {
                    contactHolder.actionText.setTag(position);
                    contactHolder.actionText.setOnClickListener(this);
                }
                contactHolder.itemView.setClickable(false);
                break;
            case ContactsUser.TYPE_HSING_USER:
                EncoreFriendViewHolder friendHolder = (EncoreFriendViewHolder)holder;
                // Rows without user details are wiped so a recycled holder does not keep another
                // friend's avatar, names or button.
                if(contact.userInfo != null) {
                    bindEncoreFriend(friendHolder, contact, position);
                } else {
                    bindEmptyEncore(friendHolder);
                }
                break;
            case ContactsUser.TYPE_SECTION:
                EncoreSectionViewHolder sectionHolder = (EncoreSectionViewHolder)holder;
                sectionHolder.sectionText.setText(contact.section);
                sectionHolder.itemView.setClickable(false);
                break;
        }
    }

    /**
     * The name line is the contacts_friend string followed directly by contact.name, with no
     * separator added here. The follow button is shown again, since bindEmptyEncore may have
     * hidden it on this holder, and its type comes from isFocus: 1 when following, 2 otherwise.
     */
    private void bindEncoreFriend(EncoreFriendViewHolder holder, ContactsUser contact, int position) {
        UserInfo userInfo = contact.userInfo;
        holder.nickText.setText(userInfo.nick);
        holder.nameText.setText(context.getString(R.string.contacts_friend) + contact.name);
        holder.followButton.setVisibility(View.VISIBLE);
        if (contact.isFocus) {
            holder.followButton.setType(1);
        } else {
            holder.followButton.setType(2);
        }
        ImageLoader.getInstance().displayImage(userInfo.headImg, holder.headImage, HSingApplication.avatarDisplayOptions);
        holder.headImage.setAnchorIcon(userInfo.getIdentity_icon());

        // Each tag is the position at bind time and is cast back to Integer in onClick.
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
     * Empty rows get no avatar drawable at all, blank texts and no follow button, and stop taking
     * clicks.
     */
    private void bindEmptyEncore(EncoreFriendViewHolder holder) {
        holder.headImage.setImageDrawable(null);
        holder.nickText.setText("");
        holder.nameText.setText("");
        holder.followButton.setVisibility(View.GONE);
        holder.itemView.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // Example: the invite text at position 2 is tagged 2; its id is
        // list_item_contacts_action_tv, so onInviteClick(v, 2) is called.
        int position = (Integer)v.getTag();
        switch (v.getId()) {
            case R.id.list_item_contacts_action_tv:
                if (inviteListener != null) {
                    inviteListener.onInviteClick(v, position);
                }
                break;
            // This branch matches the focus-button id of the encore friend layout, not the id
            // ContactsAdapter uses.
            case R.id.list_item_contacts_hsing_action_focusbtn:
                if (followListener != null) {
                    followListener.onFollowClick(v, position);
                }
                break;
            // Views with neither id, such as a bound friend row's itemView, go to the item-click
            // callback.
            default:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
                break;
        }
    }

    public static class EncoreSectionViewHolder extends RecyclerView.ViewHolder {

        //bind section view
        TextView sectionText;

        public EncoreSectionViewHolder(View itemView) {
            super(itemView);
            sectionText = (TextView)itemView.findViewById(R.id.section_tv);
        }
    }

    /**
     * Holds the four views of an app-user row, looked up once when the row is inflated.
     */
    public static class EncoreFriendViewHolder extends RecyclerView.ViewHolder {

        //bind friend view
        RoundImageView headImage;
        TextView nickText;
        TextView nameText;
        FocusBtn followButton;

        public EncoreFriendViewHolder(View itemView) {
            super(itemView);
            headImage = (RoundImageView)itemView.findViewById(R.id.list_item_contacts_hsing_portrait_iv);
            nickText = (TextView)itemView.findViewById(R.id.list_item_contacts_hsing_nick_tv);
            nameText = (TextView)itemView.findViewById(R.id.list_item_contacts_hsing_name_tv);
            followButton = (FocusBtn)itemView.findViewById(R.id.list_item_contacts_hsing_action_focusbtn);
        }
    }

    public static class EncoreContactViewHolder extends RecyclerView.ViewHolder {

        //bind contact view
        TextView nameText;
        TextView actionText;
        public EncoreContactViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.list_item_contacts_name_tv);
            actionText = (TextView)itemView.findViewById(R.id.list_item_contacts_action_tv);
        }
    }

    /**
     * The setters only store the callback; rows already bound are not rewired until they are bound
     * again, though onClick checks for a null listener at click time.
     */
    public void setItemClickListener(EncoreItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setFollowListener(EncoreFollowListener listener) {
        this.followListener = listener;
    }

    public void setInviteListener(EncoreInviteListener listener) {
        this.inviteListener = listener;
    }

    public interface EncoreItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface EncoreInviteListener {
        void onInviteClick(View view, int position);
    }

    public interface EncoreFollowListener {
        void onFollowClick(View view, int position);
    }
}
