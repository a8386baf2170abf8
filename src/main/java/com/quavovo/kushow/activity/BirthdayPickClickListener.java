/*
 * Opens a date picker for the birthday. It starts on the date already chosen, or on today when
 * none is set.
 */
package com.quavovo.kushow.activity;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

class BirthdayPickClickListener implements View.OnClickListener {
    final SetBriefInfoActivity activity;

    BirthdayPickClickListener(SetBriefInfoActivity setBriefInfoActivity) {
        this.activity = setBriefInfoActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        Calendar today = Calendar.getInstance();
        // A zero birth field means no date has been chosen yet, so today's value is used instead.
        int tYear = this.activity.birthYear == 0 ? today.get(Calendar.YEAR) : this.activity.birthYear;
        // Stored months are one-based but the picker expects zero-based months, so a stored 3 is
        // passed as 2.
        int tMonth = this.activity.birthMonth == 0 ? today.get(Calendar.MONTH) : this.activity.birthMonth - 1;
        int tDay = this.activity.birthDay == 0 ? today.get(Calendar.DAY_OF_MONTH) : this.activity.birthDay;
        new DatePickerDialog(this.activity, new BirthdayDateSetListener(this), tYear, tMonth, tDay).show();
    }
}
