/*
 * Relays the three TextWatcher callbacks from an EditItem's text to item.textChangeListener
 * unchanged. The listener field is read on every callback, so it may be set, swapped or cleared
 * after this watcher is attached; while it is null the events are dropped.
 */
package com.quavovo.kushow.views;

import android.text.Editable;
import android.text.TextWatcher;

class EditItemTextWatcher implements TextWatcher {

    final EditItem item;

    EditItemTextWatcher(EditItem item) {
        this.item = item;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (item.textChangeListener != null) {
            item.textChangeListener.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        if (item.textChangeListener != null) {
            item.textChangeListener.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        if (item.textChangeListener != null) {
            item.textChangeListener.afterTextChanged(s);
        }
    }
}
