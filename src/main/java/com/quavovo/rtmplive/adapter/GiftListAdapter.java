/*
 * Feeds a gift picker, keeping at most one selected position, which is highlighted. getView
 * inflates the given layout, or a default one when 0 is passed. It caches the row's views in a
 * ViewHolder stored as the view tag, then sets all six views on every call, so a recycled row
 * drops the previous gift's state. A gift is shown as a priced item, a secret packet or a coin
 * gift. Its side badge is chosen from its currency, gift id, packet id and type.
 */
package com.quavovo.rtmplive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.rtmplive.model.GiftDialogEveryBean;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends BaseAdapter {

    /**
     * Holds its own list, filled from the data passed in, so later adds or removals in the
     * caller's list don't appear here.
     */
    private List<GiftDialogEveryBean> gifts = new ArrayList<>();

    /**
     * -1 means no gift is selected.
     */
    private int selectedPosition = -1;

    private int layoutId = 0;

    /**
     * The application context is used for inflation and strings, so the adapter keeps no activity
     * reference.
     */
    private Context context = HSingApplication.getInstance();




    public GiftListAdapter(List<GiftDialogEveryBean> data, int layoutRes) {
        gifts.clear();
        gifts.addAll(data);
        // 传 0 时使用默认布局
        if (layoutRes == 0) {
            this.layoutId = R.layout.friends_song_menu_gift_item;
        } else {
            this.layoutId = layoutRes;
        }

    }

    /**
     * Tapping the selected row again clears the selection, and any other row moves it there. With
     * 2 selected, toggleSelection(2) gives -1, and toggleSelection(5) gives 5.
     */
    public void toggleSelection(int position) {
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // gifts is assigned once and never set to null, so this returns the list size, 0 when
        // empty.
        return gifts != null && gifts.size() > 0 ? gifts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions such as -1 or the list size return null instead of throwing.
        if ((this.gifts != null) && position >= 0 && (gifts.size() > position)) {
            return this.gifts.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Per-row view cache, stored as the convertView tag.
     */
    final class ViewHolder {
        ImageView chooseIcon;
        ImageView giftIcon;
        TextView giftName;
        TextView costText;
        TextView charText;
        ImageView newMarkIcon;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) { // 如果converView没缓存,则创建
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder.chooseIcon = (ImageView) convertView.findViewById(R.id.friends_song_menu_gift_item_choose);
            holder.giftIcon = (ImageView) convertView.findViewById(R.id.friends_song_menu_gift_item_iv);
            holder.giftName = (TextView) convertView.findViewById(R.id.friends_song_menu_gift_item_gift);
            holder.costText = (TextView) convertView.findViewById(R.id.friends_song_menu_gift_item_coins_layout_cost);
            holder.charText = (TextView) convertView.findViewById(R.id.friends_song_menu_gift_item_char);
            holder.newMarkIcon = (ImageView) convertView.findViewById(R.id.friends_song_menu_gift_item_new);
            // 将holder绑定到converView
            convertView.setTag(holder);
        } else { // 以后converView有缓存了,加载缓存
            holder = (ViewHolder) convertView.getTag();
        }

        GiftDialogEveryBean bean = gifts.get(position);
        //解决可见部分含复用处理
        if (position == selectedPosition) {
            holder.chooseIcon.setBackgroundResource(R.drawable.shape_gift_item2);
        } else {
            holder.chooseIcon.setBackgroundColor(Color.TRANSPARENT);
        }

        // new_mark 1 shows the new badge. Any other value hides it.
        if (bean.getNew_mark() == 1) {
            holder.newMarkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newMarkIcon.setVisibility(View.GONE);
        }


        // Clears the old image first, so a recycled view doesn't show another gift while
        // ImageLoader loads this one.
        holder.giftIcon.setImageBitmap(null);
        // gid -1 shows the name and the price with the balance unit. Any other gid with a packet
        // id is shown as a secret surprise using a packaged drawable. Without a packet id it is
        // shown as a coin-priced gift.
        if (bean.getGid() == -1) {
            holder.giftName.setText(bean.getName());
            holder.costText.setText(bean.getPrice() + this.context.getString(R.string.wallet_balance));
            ImageLoader.getInstance().displayImage(bean.getImage(), holder.giftIcon, HSingApplication.giftDisplayOptions);
        } else {
            if (bean.getPacketid() != -1) {
                holder.giftName.setText(this.context.getString(R.string.gift_secret));
                holder.costText.setText(this.context.getString(R.string.gift_suprise));
                ImageLoader.getInstance().displayImage("drawable://2130838263", holder.giftIcon, HSingApplication.stretchedDisplayOptions);
            } else {
                holder.giftName.setText(bean.getName());
                holder.costText.setText(this.context.getString(R.string.gift_coin) + bean.getPrice() + this.context.getString(R.string.wallet_balance));
                ImageLoader.getInstance().displayImage(bean.getImage(), holder.giftIcon, HSingApplication.giftDisplayOptions);
            }
        }
        // System currency or a gid other than -1 shows either the open-packet label (when a packet
        // id is set) or the count. Otherwise type 2 gets the lian badge. Anything else is cleared
        // so a recycled view loses its old badge.
        if ("system".equals(bean.getCurrency()) || bean.getGid() != -1) {
            if (bean.getPacketid() != -1) {
                holder.charText.setBackgroundResource(R.drawable.shape_gift_char_packet);
                holder.charText.setText(context.getString(R.string.open_packet));
            } else {
                holder.charText.setText("" + bean.getNum());
                holder.charText.setBackgroundResource(R.drawable.shape_gift_char_num);
            }
        } else if (bean.getType() == 2) {
            holder.charText.setBackgroundResource(R.drawable.shape_gift_char_lian);
            holder.charText.setText(context.getString(R.string.lian));
        } else {
            holder.charText.setBackgroundColor(Color.TRANSPARENT);
            holder.charText.setText("");
        }
        return convertView;
    }
}
