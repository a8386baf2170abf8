/*
 * Feeds a list of gift items to an AdapterView, with each row showing the gift's image, name and
 * amount. getView inflates user_gift_item only when no recycled view is passed, and it keeps a
 * GiftViewHolder in the row's tag. Later calls rebind the data into the cached views.
 */
package com.quavovo.kushow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.FriendsSongMenuGiftItem;

import java.util.ArrayList;

public class UserGiftAdapter extends BaseAdapter {

    private ArrayList<FriendsSongMenuGiftItem> gifts;

    public UserGiftAdapter(ArrayList<FriendsSongMenuGiftItem> gifts) {
        this.gifts = gifts;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int i) {
        return gifts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from each gift's mId.
        return gifts.get(i).mId;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        GiftViewHolder viewHolder = null;
        FriendsSongMenuGiftItem item = gifts.get(i);
        if (null == convertView) {
            viewHolder = new GiftViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.user_gift_item, parent,
                    false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.user_gift_image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.user_gift_name);
            viewHolder.count = (TextView) convertView.findViewById(R.id.user_gift_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GiftViewHolder) convertView.getTag();
        }

        // All three views are rebound on every call so a recycled row never keeps an earlier
        // gift's image, name or count.
        ImageLoader.getInstance().displayImage(item.mImage, viewHolder.icon, HSingApplication.giftDisplayOptions);
        viewHolder.name.setText(item.mName);
        // The amount shows with an X prefix, so 12 becomes X12.
        viewHolder.count.setText("X" + item.mAmount);
        return convertView;
    }

    /**
     * Holds the three child views found once, when the row is inflated.
     */
    private class GiftViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
    }

}
