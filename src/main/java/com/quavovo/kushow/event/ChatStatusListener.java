/*
 * Callback interface receiving changed text, a changed int code, or failed text.
 */
package com.quavovo.kushow.event;

public interface ChatStatusListener {
    public void onTextChanged(String text);

    public void onCodeChanged(int code);

    public void onTextFailed(String text);
}
