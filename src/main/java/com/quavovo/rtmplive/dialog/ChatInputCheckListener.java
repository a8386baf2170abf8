/*
 * Handles check changes of a ChatInputDialog's dmSwitch. It first forwards each change to the
 * dialog's checkedListener, then swaps the input hint and the switch's text color.
 */
package com.quavovo.rtmplive.dialog;

import android.widget.CompoundButton;

import com.quavovo.kushow.R;

class ChatInputCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ChatInputDialog dialog;

    ChatInputCheckListener(ChatInputDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // checkedListener may be null. When it is set, it hears the change before the dialog
        // updates its own views.
        if (dialog.checkedListener != null)
        {
            dialog.checkedListener.onCheckedChanged(buttonView, isChecked);
        }
        // When checked, the hint becomes dialog.hintText, which is empty until setHintText is
        // called. When unchecked, the default say_something hint returns, each state with its own
        // text color.
        if (isChecked)
        {
            dialog.editText.setHint(dialog.hintText);
            dialog.dmSwitch.setTextColor(0xff27c2a3);
        }
        else
        {
            dialog.editText.setHint(R.string.say_something);
            dialog.dmSwitch.setTextColor(0xff999999);
        }
    }
}
