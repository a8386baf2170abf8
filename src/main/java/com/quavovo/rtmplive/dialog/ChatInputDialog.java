/*
 * Bottom-anchored chat input dialog built around a ChatInputLayout, with the dialog itself acting
 * as the EditText's TextWatcher. The constructor gives dmSwitch a ChatInputCheckListener.
 * showWithHint shows the dialog, sets the hint, raises the soft keyboard and reports true to
 * stateListener. dismiss closes the expression panel, turns the switch off, and reports false to
 * both stateListener and checkedListener. While the user types, onTextChanged computes textLength
 * with each smile tag counted as one unit, and afterTextChanged uses that value to reject edits
 * above 30 units and to strip line breaks.
 */
package com.quavovo.rtmplive.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.kyleduo.switchbutton.SwitchButton;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.kushow.util.SmileUtils;
import com.quavovo.kushow.views.ChatInputLayout;
import com.quavovo.kushow.views.ThemedAlertDialog;
import com.quavovo.rtmplive.callback.StateListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatInputDialog extends ThemedAlertDialog implements TextWatcher
{
    private Context context;
    EditText editText;
    /**
     * Length of the trimmed text as computed by onTextChanged, read by afterTextChanged during the
     * same edit.
     */
    private int textLength;
    /**
     * Last accepted text. afterTextChanged puts it back when an edit pushes textLength over 30.
     */
    private String lastText = "";
    /**
     * Hint shown while dmSwitch is checked. It is package-visible so ChatInputCheckListener can
     * read it.
     */
    String hintText = "";
    SwitchButton dmSwitch;
    /**
     * Package-visible listener that receives every dmSwitch change plus a (null, false) call on
     * dismiss, so it must accept a null button.
     */
    CompoundButton.OnCheckedChangeListener checkedListener;
    private StateListener stateListener;
    private ChatInputLayout inputLayout;

    public ChatInputDialog(Context context)
    {
        super(context, R.style.Theme_Transparent);
        this.context = context;
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        inputLayout = (ChatInputLayout)View.inflate(context, R.layout.chat_bottombar, null);
        editText = inputLayout.editItem.getEditText();
        editText.addTextChangedListener(this);
        dmSwitch = (SwitchButton)inputLayout.findViewById(R.id.chat_bottombar_dm_sb);
        dmSwitch.setText(context.getString(R.string.barrage_on), context.getString(R.string.barrage_off));
        dmSwitch.setOnCheckedChangeListener(new ChatInputCheckListener(this));
    }

    /**
     * Only stores the text. It appears the next time the switch turns on, not while the switch is
     * already on.
     */
    public void setHintText(String hintText)
    {
        this.hintText = hintText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(inputLayout);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wmlp);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets this window's EditText interact with the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        inputLayout.hideExpression();
        dmSwitch.setChecked(false);
        if (stateListener != null)
        {
            stateListener.onStateChanged(false);
        }
        if (checkedListener != null)
        {
            checkedListener.onCheckedChanged(null, false);
        }
    }

    public void showWithHint(String hint)
    {
        super.show();
        // A null hint falls back to the say_something string, the same text shown when the switch
        // is off.
        if (hint == null)
        {
            hint = context.getString(R.string.say_something);
        }
        inputLayout.editItem.setHint(hint);
        // Requests the soft keyboard both through the window's soft input mode and through
        // InputMethodManager.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager manager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(inputLayout.editItem, 0);
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        if (stateListener != null)
        {
            stateListener.onStateChanged(true);
        }
    }

    public void setChatCallback(ChatInputLayout.ChatInputListener listener)
    {
        inputLayout.setChatCallback(listener);
    }

    public void setStateListener(StateListener stateListener)
    {
        this.stateListener = stateListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // The text is trimmed, so leading and trailing whitespace does not count toward the limit.
        String content = s.toString().trim();
        int smileInfo = countEmojis(content);

        // each smile tag counts as one character instead of half its tag length
        int smileCount = (smileInfo & 0xFFFFF000) >> 12;
        int smileLength = smileInfo & 0xFFF;
        // For example, if countWords gives 32 for text holding one 10-character tag, textLength is
        // 32 - 5 + 1 = 28, which is within the limit.
        int wordCount = NumberFormatUtil.countWords(content);
        // Example: two tags of 10 characters each give smileInfo 8212, so smileCount is 2 and
        // smileLength is 20. The count drops by 10 and then rises by 2.
        textLength = wordCount - (smileLength / 2) + smileCount;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Over 30 units, the edit is rejected by restoring lastText. setText re-enters these
        // TextWatcher callbacks, so textLength is recomputed for the restored text.
        if (textLength > 30)
        {
            editText.setText(SmileUtils.replaceSmiles(context, lastText, 24));
            // Moves the cursor to the end of the restored text.
            editText.setSelection(lastText.length());
        }
        else
        {
            // Line breaks are removed rather than rejected. The method returns without updating
            // lastText, leaving that to the nested callbacks that setText triggers.
            if (s.toString().contains("\n") || s.toString().contains("\r"))
            {
                String content = s.toString().replaceAll("(\\n|\\r)", "");//去掉所有回车换行

                editText.setText(SmileUtils.replaceSmiles(context, content, 24));
                editText.setSelection(content.length());
                return;
            }
            // Only text that passes both checks becomes the restore point.
            lastText = s.toString();
        }
    }

    // returns the smile tag count in the upper bits and their total length in the lower 12 bits
    public int countEmojis(CharSequence tokens)
    {
        int length = 0;
        int count = 0;
        // The lazy .*? stops each match at the first closing bracket, so adjacent tags count
        // separately. The length has only 12 bits, so a total of 4096 or more tag characters
        // spills into the count bits.
        String regex = "\\[smile=.*?\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(tokens);
        while (matcher.find())
        {
            String emoji = matcher.group();
            length += emoji.length();
            count += 1;
        }

        return (count << 12) | length;
    }
}
