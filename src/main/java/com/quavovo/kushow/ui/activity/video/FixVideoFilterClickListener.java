/*
 * Handles a tap on a filter item: shows loading, centres the tapped item in the filter strip,
 * marks it selected and passes on to the activity.
 */
package com.quavovo.kushow.ui.activity.video;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

class FixVideoFilterClickListener implements AdapterView.OnItemClickListener {
	final FixVideoActivity activity;

	FixVideoFilterClickListener(FixVideoActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.loadingView.show();

		// 使选中项居中
		double itemCenterX = view.getLeft() + view.getWidth() / 2.0;
		// The offset moves the item's centre to mid-screen; left 300, width 160, screen 720 gives
		// 380 - 360 = 20.
		int x = (int) (itemCenterX - activity.screenWidth / 2.0);
		activity.selectedFilterIndex = position;
		activity.filterScrollView.smoothScrollTo(x, 0);

		// 选中项目
		activity.filterAdapter.setSelectedIndex(position);
		activity.filterAdapter.notifyDataSetChanged();
		activity.onFilterItemClick(parent, position);
	}
}
