/*
 * TextWatcher tied to a GTEditText whose before, on and after callbacks have empty bodies, so
 * attaching it has no effect on the text or the view.
 */
package com.quavovo.kushow.views;

import android.text.Editable;
import android.text.TextWatcher;

class GTEditTextWatcher implements TextWatcher {
    final GTEditText editText;

    GTEditTextWatcher(GTEditText editText) {
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
