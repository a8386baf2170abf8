/*
 * Popup that lists the quick gift amounts as a vertical column of tappable rows. The constructor
 * inflates an empty linear layout, sizes and styles the window, then builds one text row per entry
 * of GiftManager.quickGiftCounts, with a thin divider between rows. Every row reports to the one
 * click listener given by the owner, which tells rows apart by view id. setCounts fills in the row
 * labels afterwards.
 */
package com.quavovo.kushow.views.video.gift;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.GiftManager;

/**
 * @描述: 送礼数量的选择
 */
public class CountPopWindow extends PopupWindow {
	private LinearLayout layout;
	private View.OnClickListener clickListener;
	private Context context;

	/**
	 * Fixed once when the class loads, so the number of rows follows the length of the quick count
	 * array at that moment.
	 */
	private static final int  optionCount = GiftManager.quickGiftCounts.length;
	
	private TextView[] textViews;

	public CountPopWindow(Context context, View.OnClickListener clickListener) {
		super(context);
		this.context = context;
		this.layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.friends_song_gift_count_pop, null);
		setContentView(layout);
		setWidth(DisplayUtil.dpToPx(context, 96.67f));
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimationPopFromBottom);
		// A color of 0 is fully transparent, so only the inflated layout and its rows are drawn.
		setBackgroundDrawable(new ColorDrawable(0));
		this.clickListener = clickListener;
		this.textViews = new TextView[optionCount];
		buildOptions();
	}
	
	/**
	 * Writes each number followed by the unit string; counts needs at least optionCount entries,
	 * because index i is read for every row.
	 */
	public void setCounts(int[] counts) {
		for (int i = 0; i < optionCount; i++) {
			textViews[i].setText(""+counts[i] + context.getString(R.string.friends_song_muen_gift_count));
		}
	}

	private void buildOptions(){
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,DisplayUtil.dpToPx(context,30f));
		LayoutParams dividerLineParams = new LayoutParams(DisplayUtil.dpToPx(context,76.67f),DisplayUtil.dpToPx(context,0.33f));
		dividerLineParams.gravity = Gravity.CENTER_HORIZONTAL;
		for (int i = 0; i < optionCount; i++) {
			// Dividers go before every row except the first, so n options get n-1 lines.
			if(i != 0) {
				View dividerLine = new View(context);
				dividerLine.setLayoutParams(dividerLineParams);
				dividerLine.setBackgroundColor(context.getResources().getColor(R.color.divide_line));
				layout.addView(dividerLine);
			}
			TextView textView = new TextView(context);
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER);
			// the option's index doubles as its view id
			textView.setId(i);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,13.33f);
			textView.setTextColor(context.getResources().getColor(R.color.font_black_3));
			textView.setBackgroundResource(R.drawable.selector_list_item);
			textView.setOnClickListener(clickListener);
			layout.addView(textView);
			textViews[i] = textView;
		}
	}	

}
