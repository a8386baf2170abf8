package com.quavovo.kushow.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.quavovo.kushow.R;

/**
 * A text field in a frame (the chat input's edit box). Its text changes go to the one listener
 * set with addTextWatcher, through EditItemTextWatcher.
 */
public class EditItem extends FrameLayout {

    /** Told of every change of the field's text. */
    public interface EditTextWatcher extends TextWatcher {
    }

    private final EditText editText;
    EditTextWatcher textChangeListener;

    public EditItem(Context context) {
        this(context, null);
    }

    public EditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setId(R.id.chat_bottombar_edit_text);
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new EditItemTextWatcher(this));
    }

    public EditText getEditText() {
        return editText;
    }

    /** Replaces the listener; null drops the events. */
    public void addTextWatcher(EditTextWatcher watcher) {
        textChangeListener = watcher;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }
}
