/*
 * Caps the nickname field at a display length of 10. On each change it stores the trimmed
 * character length and the NumberFormatUtil.countWords value on the profile screen. After the
 * change, the text is cut whenever that value exceeds 10.
 */
package com.quavovo.kushow.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.quavovo.kushow.util.NumberFormatUtil;

class NicknameLengthWatcher implements TextWatcher {
    final SetBriefInfoActivity activity;

    NicknameLengthWatcher(SetBriefInfoActivity setBriefInfoActivity) {
        this.activity = setBriefInfoActivity;
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.activity.nicknameLength = s.toString().trim().length();
        this.activity.nicknameDisplayLength = NumberFormatUtil.countWords(s.toString().trim());
        if (this.activity.nicknameDisplayLength > 10) {
        }
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable s) {
        int selectionStart = this.activity.nickEditText.getSelectionStart();
        int selectionEnd = this.activity.nickEditText.getSelectionEnd();
        if (this.activity.nicknameDisplayLength > 10) {
            // Deletes from the character just before the cursor through the end of the selection,
            // which drops the character just typed. The shortened text is then written back into
            // the field.
            s.delete(selectionStart - 1, selectionEnd);
            this.activity.nickEditText.setText(s);
        }
    }
}
