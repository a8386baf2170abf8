/*
 * Checks the profile form before submitting it. A portrait must be set and the nickname must not
 * be blank; otherwise a toast names the first missing item.
 */
package com.quavovo.kushow.activity;

import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.kushow.views.MessageToast;

class BriefInfoSubmitListener implements View.OnClickListener {
    final SetBriefInfoActivity activity;

    BriefInfoSubmitListener(SetBriefInfoActivity setBriefInfoActivity) {
        this.activity = setBriefInfoActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (this.activity.portraitBitmap == null) {
            MessageToast.showText(this.activity, this.activity.getString(R.string.please_upload_headImg));
        } else if (this.activity.nickEditText.getText().toString().trim().length() <= 0) {
            MessageToast.showText(this.activity, this.activity.getString(R.string.please_input_nick));
        } else {
            this.activity.submitBriefInfo();
        }
    }
}
