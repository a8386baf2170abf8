/*
 * When run, makes the chat input's expressionPanel visible, and does nothing if that panel is null
 * at run time.
 */
package com.quavovo.kushow.views;

import android.view.View;

class ChatInputShowRunnable implements Runnable {
    final ChatInputLayout inputLayout;

    ChatInputShowRunnable(ChatInputLayout layout) {
        inputLayout = layout;
    }

    @Override
    public void run() {
        if (inputLayout.expressionPanel != null) inputLayout.expressionPanel.setVisibility(View.VISIBLE);
    }
}
