/*
 * Shows a shower count in a TextView and picks its background badge by count range.
 */
package com.quavovo.kushow.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovo.kushow.R;

public class ShowerIconBinder {

	/**
	 * Width starts at 36 dp and drops to 26 dp for counts under 10, which use the smallest badge;
	 * negative counts fall in that case too. Every count of 40 or more shares the 40–49 badge. For
	 * example, 25 gets the 20–29 badge at 36 dp.
	 */
	public static void setShowerIcon(Context context, final int showers, final TextView textView) {
		ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
		layoutParams.width = DisplayUtil.dpToPx(context, 36);
		if (showers < 10) { //icon drawable
			layoutParams.width = DisplayUtil.dpToPx(context, 26);
			textView.setBackgroundResource(R.drawable.icn_shower_1_9);
		} else if (showers >= 10 && showers <= 19) { 
			textView.setBackgroundResource(R.drawable.icn_shower_10_19);
		} else if (showers >= 20 && showers <= 29) {
			textView.setBackgroundResource(R.drawable.icn_shower_20_29);
		} else if (showers >= 30 && showers <= 39) {
			textView.setBackgroundResource(R.drawable.icn_shower_30_39);
		} else {
			textView.setBackgroundResource(R.drawable.icn_shower_40_49);
		}
		textView.setLayoutParams(layoutParams);
        textView.setText(showers + "");
	}    
}
