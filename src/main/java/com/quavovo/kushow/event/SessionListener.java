/*
 * Callbacks taking a code with text, a code alone, or a code with two ints.
 */
package com.quavovo.kushow.event;

public interface SessionListener {
    public void onText(int code, String text);

    public void onCode(int code);

    public void onStatus(int code, int value, int extra);
}
