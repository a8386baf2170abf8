/*
 * One page of the gift grid: four columns holding at most eight items, cut from the full list by
 * page index.
 */
package com.quavovo.kushow.views.video.gift;

import android.content.Context;
import android.widget.GridView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.model.FriendsSongMenuGiftItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 下方礼物列表
 */
public class GiftGridView extends GridView{
	private GiftAdapter adapter = null;
	private int pageIndex;
	private int itemCount;

	public GiftGridView(Context context, int pageIndex, OnItemClickListener l, ArrayList<FriendsSongMenuGiftItem> items) {
		super(context);
		this.pageIndex = pageIndex;
		this.itemCount = items.size();
		setOnItemClickListener(l);
		setNumColumns(4);
		setColumnWidth(DisplayUtil.dpToPx(context, 82f));
		setVerticalSpacing(DisplayUtil.dpToPx(context, 4f));
		setHorizontalSpacing(DisplayUtil.dpToPx(context, 3.33f));
		setStretchMode(GridView.STRETCH_SPACING);
		List<FriendsSongMenuGiftItem> data = sliceItems(items);
		adapter = new GiftAdapter(data, R.layout.input_gift_item);
		setAdapter(adapter);
	}
	
	/**
	 * Takes the range from pageIndex*8 up to min(size, pageIndex*8+8). With 19 items, page 2 gets
	 * 16 to 19, so three items. subList returns a view backed by the caller's list, not a copy.
	 */
	private List<FriendsSongMenuGiftItem> sliceItems(ArrayList<FriendsSongMenuGiftItem> items){
		int start = pageIndex * 8;
		int end = items.size() > pageIndex*8+8 ? pageIndex*8+8 : items.size();
		return  items.subList(start, end);
	}
	
	/**
	 * Reused to toggle the adapter's highlight rather than to scroll; -1 clears it.
	 */
	@Override
	public void setSelection(int position) {
		if (adapter != null) adapter.toggleSelection(position);
	}
}
