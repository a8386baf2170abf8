/*
 * Adapter that binds a list of gift menu items to grid cells, one cell per item. Each cell shows
 * the gift's name, icon and price, plus a frame when it is the selected position. A second layout,
 * input_gift_item2, adds a small badge. The selection is one index held here and flipped by
 * toggleSelection, which redraws the whole list.
 */
package com.quavovo.kushow.views.video.gift;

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
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.model.FriendsSongMenuGiftItem;

import java.util.List;

/**
 * @描述: 群聊界面下方礼物列表适配器
 */
public class GiftAdapter extends BaseAdapter {

	private List<FriendsSongMenuGiftItem> items;
	/**
	 * -1 means that no cell is selected.
	 */
	private int selectedPosition = -1;
	private int layoutResId = 0;
	/**
	 * The application context is used for inflation and string lookups.
	 */
	private Context context = HSingApplication.getInstance();

	public GiftAdapter(List<FriendsSongMenuGiftItem> data, int layoutResId) {
		this.items = data;
        // A layout id of 0 picks the default gift item layout.
        if (layoutResId == 0) {
            this.layoutResId = R.layout.friends_song_menu_gift_item;
        } else {
            this.layoutResId = layoutResId;
        }

	}

	/**
	 * Choosing the selected position again clears it, and any other value becomes the selection.
	 * Passing -1 always leaves nothing selected, since it either matches -1 or replaces the
	 * current index.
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
		if (items != null && items.size() > 0) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null instead of an exception.
		if (items != null && items.size() > position) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup v) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(layoutResId, v, false);
			holder.chooseIcon = (ImageView) convertView.findViewById(R.id.friends_song_menu_gift_item_choose);
			holder.iconView = (ImageView) convertView.findViewById(R.id.friends_song_menu_gift_item_iv);
			holder.nameView = (TextView) convertView.findViewById(R.id.friends_song_menu_gift_item_gift);
			holder.priceView = (TextView) convertView.findViewById(R.id.friends_song_menu_gift_item_coins_layout_cost);
			// The badge view is looked up only for input_gift_item2, and every later use of
			// charView is guarded by the same layout check.
			if(layoutResId ==  R.layout.input_gift_item2){
				holder.charView = (TextView) convertView.findViewById(R.id.friends_song_menu_gift_item_char);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FriendsSongMenuGiftItem item = items.get(position);
		if (position == selectedPosition) {
            if (layoutResId == R.layout.input_gift_item2){
                holder.chooseIcon.setBackgroundResource(R.drawable.shape_gift_item2);
            } else {
                holder.chooseIcon.setBackgroundResource(R.drawable.shape_gift_item);
            }
		} else {
			holder.chooseIcon.setBackgroundColor(Color.TRANSPARENT);
		}

		holder.nameView.setText(item.mName);

		// A recycled cell may still have an image load pending. For the flower that load is
		// cancelled and the old image cleared before the fixed drawable is set. Other gifts clear
		// that background and load from mImage.
		if(item.mId == FriendsSongMenuGiftItem.ID_FLOWER){
			ImageLoader.getInstance().cancelDisplayTask(holder.iconView);
			holder.iconView.setImageDrawable(null);
			holder.iconView.setBackgroundResource(R.drawable.gift_0);
		}else {
			holder.iconView.setBackgroundResource(0);
			ImageLoader.getInstance().displayImage(item.mImage, holder.iconView, HSingApplication.giftDisplayOptions);
		}

		if(item.mId == FriendsSongMenuGiftItem.ID_FLOWER){
			// For the flower the price line shows the user's remaining flowers instead of a price.
			holder.priceView.setText(String.format(context.getResources().getString(R.string.flower_left), UserInfoCache.getInstance().getMyUserInfo().myFlower));
		}else{
			if(item.mIsFree){
				holder.priceView.setText(item.mPrice + context.getString(R.string.friends_song_muen_gift_coins));
			}else {
				holder.priceView.setText(item.mPrice + context.getString(R.string.wallet_balance));
			}
		}

		if(layoutResId == R.layout.input_gift_item2){
			// Every branch sets both text and background, so a recycled cell never keeps the
			// previous item's badge.
			if("system".equals(item.mCurrency)){
				holder.charView.setText(item.mNum+"");
				holder.charView.setBackgroundResource(R.drawable.shape_gift_char_num);
			}else if(item.mType == 2){
				holder.charView.setBackgroundResource(R.drawable.shape_gift_char_lian);
				holder.charView.setText(context.getString(R.string.lian));
			}else {
				holder.charView.setBackgroundColor(Color.TRANSPARENT);
				holder.charView.setText("");
			}
		}

		return convertView;
	}

	final class ViewHolder {
		ImageView chooseIcon;
		ImageView iconView;
		TextView nameView;
		TextView priceView;
		TextView charView;
	}

}
