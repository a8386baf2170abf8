/*
 * Item-click handler for the gender picker: it always closes the dialog, and only when the tapped
 * position differs from currentSex does it show a saving spinner and send a sex update whose value
 * is the position.
 */
package com.quavovo.kushow.util;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.task.UserInfoUpdateTask;
import com.quavovo.kushow.views.LoadingDialog;

final class GenderSelectListener implements AdapterView.OnItemClickListener {
	final Context context;
	final Integer currentSex;

	GenderSelectListener(Integer currentSex,Context context){
		this.currentSex = currentSex;
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GenderDialog.dismiss();
		// currentSex is unboxed for this comparison, so it must not be null.
		if(currentSex != position){
			LoadingDialog.show(context, R.string.saving, false);
			new UserInfoUpdateTask(2,"sex",position,null).send();
		}

	}


}
