/*
 * Handles taps in the action sheet built by showMoreMenu. Position 0 is the report item and opens
 * a web view on the report URL, titled with the report string and carrying the profile's uid. Any
 * other position, such as cancel at 1, opens nothing. The sheet is dismissed in every case.
 */
package com.quavovo.kushow.ui.userspace;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BaseWebViewActivity;
import com.quavovo.kushow.util.ApiUrls;

class ReportMenuClickListener implements AdapterView.OnItemClickListener {
	final UserSpaceFragment userSpace;

	ReportMenuClickListener(UserSpaceFragment userSpaceFragment) {
		userSpace = userSpaceFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		// Positions follow the order of the items added in showMoreMenu, so reordering that list
		// changes which tap opens the report page.
		switch (position) {
		case 0:
			intent = new Intent(userSpace.getActivity(), BaseWebViewActivity.class);
			intent.putExtra("actionbar_title", userSpace.getString(R.string.report_complain));
			intent.putExtra("base_webview_url", ApiUrls.reportUserUrl);
			intent.putExtra("extra_target_uid", userSpace.uid);
			userSpace.startActivity(intent);
			break;
		default:
			break;
		}
		// This runs for every position. actionSheet is assigned before it is shown, so it is set
		// when a tap can arrive.
		userSpace.actionSheet.dismiss();
	}
}
