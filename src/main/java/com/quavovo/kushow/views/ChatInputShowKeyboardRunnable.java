/*
 * When run, sets the chat input's emojiButton background to R.drawable.news_ic_kb and makes its
 * emojiLayout visible.
 */
package com.quavovo.kushow.views;

import android.view.View;

import com.quavovo.kushow.R;

class ChatInputShowKeyboardRunnable implements Runnable {
    final ChatInputLayout inputLayout;

    ChatInputShowKeyboardRunnable(ChatInputLayout layout) {
        inputLayout = layout;
    }

    @Override
    public void run() {
        inputLayout.emojiButton.setBackgroundResource(R.drawable.news_ic_kb);
        inputLayout.emojiLayout.setVisibility(View.VISIBLE);
    }
}
