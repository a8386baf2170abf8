/*
 * Pager of gift grids. setGiftItems splits a gift list into pages of eight, one GiftGridView each,
 * and highlightItem keeps at most one highlighted cell across all pages.
 */
package com.quavovo.kushow.views.video.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quavovo.kushow.model.FriendsSongMenuGiftItem;
import com.quavovo.kushow.views.BaseViewPage;

import java.util.ArrayList;

/**
 * @描述: 礼物列表
 */
public class GiftViewPage extends BaseViewPage{
	private AdapterView.OnItemClickListener itemClickListener;
	
	public GiftViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	/**
	 * A null or empty list leaves the current pages untouched.
	 */
	public void setGiftItems(ArrayList<FriendsSongMenuGiftItem> giftItems) {
		if (giftItems == null) {
			return;
		}
		int size = giftItems.size();
		// Rounds up, so 19 gifts give 2 + 1 = 3 pages and 16 give 2.
		if (size != 0) {
			// 8 gifts per page
			pageCount = size / 8 + ((size % 8 == 0)? 0 : 1);
			if(pages != null) {
				pages.clear();
			}else {
				pages = new ArrayList<GridView>();
			}
			for (int i = 0; i < pageCount; i++) {
				// Each grid keeps the listener it was given at construction, so
				// setOnItemClickListener has to be called before this for the new pages to report
				// clicks.
				GiftGridView gridView = new GiftGridView(getContext(), i, itemClickListener, giftItems);
				pages.add(gridView);
			}
			super.initPointers(0);
		}
	}

	
	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	public void highlightItem(View view, int position) {
		if (view != null) {			
			// The grid that was tapped toggles the given cell, and every other grid is cleared.
			for (GridView gridView : pages) {
				if (gridView == view) {
					((GiftGridView) gridView).setSelection(position);
				}else {
					((GiftGridView) gridView).setSelection(-1);
				}
			}
		}else {
			if (pages != null) {
				for (GridView gridView : pages) {
					((GiftGridView) gridView).setSelection(-1);
				}
			}
		}
	}
}
