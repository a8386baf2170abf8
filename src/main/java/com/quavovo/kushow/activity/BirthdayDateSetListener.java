package com.quavovo.kushow.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {
    final BirthdayPickClickListener activity;

    BirthdayDateSetListener(BirthdayPickClickListener birthdayPickClickListener) {
        this.activity = birthdayPickClickListener;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public void onDateSet(DatePicker view, int y, int m, int d) {
        this.activity.activity.birthYear = y;
        // DatePicker months are 0-based, so m + 1 stores 1 to 12. The text is year-month-day with
        // no zero padding, e.g. month 3 is shown as "3", not "03".
        this.activity.activity.birthMonth = m + 1;
        this.activity.activity.birthDay = d;
        this.activity.activity.birthday = this.activity.activity.birthYear + "-" + this.activity.activity.birthMonth + "-" + this.activity.activity.birthDay;
        this.activity.activity.birthView.setText(this.activity.activity.birthday);
    }
}
