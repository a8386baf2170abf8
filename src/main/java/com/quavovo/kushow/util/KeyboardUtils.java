/*
 * Shows and hides the soft keyboard for an EditText through the system InputMethodManager taken
 * from the application context. The delayed variants schedule a FocusTimerTask on a new Timer,
 * which posts FocusRunnable back to the view so focusing and showKeyboard happen on the UI thread
 * after the delay.
 */
package com.quavovo.kushow.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quavovo.kushow.HSingApplication;

import java.util.Timer;

public class KeyboardUtils {

    /**
     * 隐藏输入法键盘
     */
    public static boolean hideKeyboard(EditText editText) {
        if (editText == null)
            return false;
        InputMethodManager imm = (InputMethodManager) HSingApplication.getInstance().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Returns false for a null field; otherwise returns whether the input method manager
        // accepted the hide request.
        return imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 显示输入法键盘
     */
    public static void showKeyboard(EditText editText) {
        if (editText == null)
            return;
        // The view is made focusable and focused first, since showSoftInput acts on the focused
        // view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) HSingApplication.getInstance().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 延迟显示输入法键盘
     */
    public static void showKeyboardDelayed(EditText editText, int millisecond) {
        // Each call starts a new Timer for one task that runs once after the given number of
        // milliseconds.
        new Timer().schedule(new FocusTimerTask(editText), millisecond);
    }

    /**
     * 延迟显示输入法键盘，默认350毫秒
     */
    public static void showKeyboardDefaultDelay(EditText editText) {
        showKeyboardDelayed(editText, 350);
    }

}
