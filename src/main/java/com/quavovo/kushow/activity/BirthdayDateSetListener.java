/*
 * Copies the date chosen in the birthday picker into the profile screen's birth fields and shows
 * it as text.
 */
package com.quavovo.kushow.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {
    final BirthdayPickClickListener clickListener;

    BirthdayDateSetListener(BirthdayPickClickListener birthdayPickClickListener) {
        this.clickListener = birthdayPickClickListener;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public void onDateSet(DatePicker view, int y, int m, int d) {
        this.clickListener.activity.birthYear = y;
        // DatePicker months are zero-based but the stored month is one-based, so choosing March
        // gives m = 2 and birthMonth = 3.
        this.clickListener.activity.birthMonth = m + 1;
        this.clickListener.activity.birthDay = d;
        // Built without zero padding, so 7 March 1995 becomes "1995-3-7".
        this.clickListener.activity.birthday = this.clickListener.activity.birthYear + "-" + this.clickListener.activity.birthMonth + "-" + this.clickListener.activity.birthDay;
        this.clickListener.activity.birthView.setText(this.clickListener.activity.birthday);
    }
}
