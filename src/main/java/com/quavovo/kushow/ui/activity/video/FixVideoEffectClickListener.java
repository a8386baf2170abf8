/*
 * Handles a tap on an effect item: shows loading, centres the item in the effect strip, marks it
 * selected and passes on to the activity.
 */
package com.quavovo.kushow.ui.activity.video;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

class FixVideoEffectClickListener implements AdapterView.OnItemClickListener {
	final FixVideoActivity activity;

	FixVideoEffectClickListener(FixVideoActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.loadingView.show();

		// 使选中项居中
		double itemCenterX = view.getLeft() + view.getWidth() / 2.0;
		// Scrolling by item centre minus half the screen centres the item: left 600, width 200,
		// screen 1080 gives 700 - 540 = 160.
		int x = (int) (itemCenterX - activity.screenWidth / 2.0);
		activity.selectedEffectIndex = position;
		activity.effectScrollView.smoothScrollTo(x, 0);

		// 选中项目
		activity.effectAdapter.setSelectedPosition(position);
		activity.effectAdapter.notifyDataSetChanged();
		activity.onEffectItemClick(parent, position);
	}

}
