/*
 * Saves a birthday picked in the date dialog, but only when it differs from the birthday the
 * activity already shows.
 */
package com.quavovo.kushow.ui.activity.video;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {
	final UserInfoActivity activity;

	BirthdayDateSetListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The picker's month is zero-based, so year 1990, month 0, day 5 gives "1990-1-5", with no
		// zero padding.
		String afterSelect = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		if (!afterSelect.equals(activity.birthdayTv.getText().toString().trim())) {
			activity.saveBirthday(afterSelect);
		}
	}
}
