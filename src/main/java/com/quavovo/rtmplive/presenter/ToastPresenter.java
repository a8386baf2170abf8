/*
 * Base class for presenters. It shows a short toast and swallows any exception thrown while
 * building or showing it, so a failed toast never interrupts the response handling that called it.
 */
package com.quavovo.rtmplive.presenter;

import android.content.Context;
import android.widget.Toast;

public class ToastPresenter {
    /*
    * 显示toast
    * */
    public void showToast(Context c, String msg) {
        try {
            Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {}
    }
}
