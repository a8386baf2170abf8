/*
 * Records the gender chosen in a radio group on the profile screen as a number.
 */
package com.quavovo.kushow.activity;

import android.widget.RadioGroup;

import com.quavovo.kushow.R;

class GenderRadioListener implements RadioGroup.OnCheckedChangeListener {
    final SetBriefInfoActivity activity;

    GenderRadioListener(SetBriefInfoActivity setBriefInfoActivity) {
        this.activity = setBriefInfoActivity;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_boy) {
            // The boy button maps to 0, and any other checked id maps to 1.
            this.activity.sex = 0;
        } else {
            this.activity.sex = 1;
        }
    }
}
