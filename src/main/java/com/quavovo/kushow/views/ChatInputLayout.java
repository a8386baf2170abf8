/*
 * A chat input bar that coordinates a text box, an action button, an emoji layout, an optional
 * extra panel and the soft keyboard. The two-argument constructor leaves view lookup to
 * onFinishInflate, which runs once the XML children exist. initViews finds the children, links the
 * emoji layout to the edit text, and registers this layout as click, touch and text-change
 * handler. The action button either sends the text through ChatInputListener or opens
 * expressionPanel, depending on actionType. afterTextChanged sets actionType to send whenever
 * there is text and to defaultActionType when the box is empty. The show methods hide the other
 * surfaces first and post the showing step 50 ms later. chatCallback is called without a null
 * check on click and touch, so it must be set before the user interacts.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.KeyboardUtils;
import com.quavovo.kushow.util.NumberFormatUtil;

public class ChatInputLayout extends LinearLayout implements View.OnClickListener, View.OnTouchListener, EditItem.EditTextWatcher {

    /**
     * Limit checked in afterTextChanged, using NumberFormatUtil.countWords.
     */
    private int maxWords = 5000;

    public EditItem editItem;
    public Button actionButton;
    public ImageView actionCover;
    public Button emojiButton;
    public EmojiLayout emojiLayout;


    private boolean expressionVisible = false;
    /**
     * Starts in send mode. defaultActionType is the mode restored whenever the text becomes empty.
     */
    private int actionType = ACTION_SEND;
    private static final int ACTION_SEND = 101;
    private static final int ACTION_PANEL = 102;
    private int defaultActionType = ACTION_SEND;
    /**
     * Image shown over the action button in panel mode; while it is 0, the cover's visibility is
     * left unchanged.
     */
    private int actionCoverResource;

    /**
     * Added as the last child of this layout on the first showPanel in panel mode.
     */
    public View expressionPanel;

    private ChatInputListener chatCallback;

    public ChatInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatInputLayout(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        editItem = (EditItem) findViewById(R.id.chat_bottombar_edit);
        actionButton = (Button) findViewById(R.id.chat_bottombar_action);
        actionCover = (ImageView) findViewById(R.id.chat_bottombar_action_cover);
        emojiButton = (Button) findViewById(R.id.chat_bottombar_emoji_btn);
        emojiLayout = (EmojiLayout) findViewById(R.id.chat_bottombar_emoji_layout);
        emojiLayout.setEditText(editItem.getEditText());
        actionButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        editItem.getEditText().setOnTouchListener(this);
        editItem.addTextWatcher(this);
    }

    public void setMaxWords(int max) {
        maxWords = max;
    }

    public void setChatCallback(ChatInputListener callback) {
        chatCallback = callback;
    }

    // 设置ActionButton的模式
    public void setActionType(int actionType) {
        this.actionType = actionType;
        if (this.actionType == ACTION_SEND) {
            // Send mode is enabled only for non-blank text: for example, "  " disables the button.
            actionButton.setEnabled(!editItem.getText().toString().trim().isEmpty());
            actionButton.setText(R.string.send);
            actionCover.setVisibility(View.INVISIBLE);
        } else {
            actionButton.setEnabled(true);
            // Panel mode always enables the button and clears its label; the cover image is shown
            // only when actionCoverResource is non-zero.
            actionButton.setText("");
            if (actionCoverResource != 0) {
                actionCover.setVisibility(View.VISIBLE);
                actionCover.setImageResource(actionCoverResource);
            }
        }
    }

    public void showExpression() {
        // The keyboard and the panel are hidden before the flag is set. The emoji layout is not
        // made visible in this method; the runnable posted 50 ms later is the remaining step.
        hideKeyboard();
        hidePanel();
        expressionVisible = true;
        postDelayed(new ChatInputShowKeyboardRunnable(this), 50);
    }

    public void hideExpression() {
        expressionVisible = false;
        // Resets the emoji button's icon along with hiding the emoji layout.
        emojiButton.setBackgroundResource(R.drawable.expression_edit);
        emojiLayout.setVisibility(View.GONE);
    }

    public void showPanel() {
        hideExpression();
        hideKeyboard();
        if (actionType == ACTION_PANEL) {
            // The parent check means the panel view is added only once, however many times
            // showPanel runs.
            if (null != expressionPanel && expressionPanel.getParent() == null) {
                addView(expressionPanel);
            }
        }
        postDelayed(new ChatInputShowRunnable(this), 50);
    }

    public void hidePanel() {
        if (expressionPanel != null) {
            expressionPanel.setVisibility(View.GONE);
        }
    }

    public void hideInput() {
        hideExpression();
        hidePanel();
        // After hiding the emoji layout and the panel, this method shows the keyboard on the edit
        // text.
        KeyboardUtils.showKeyboard(editItem.getEditText());
    }

    public boolean hideKeyboard() {
        return KeyboardUtils.hideKeyboard(editItem.getEditText());
    }

    /**
     * Hides the whole bar and then every surface it controls.
     */
    public void close() {
        setVisibility(View.GONE);
        hidePanel();
        hideKeyboard();
        hideExpression();
    }

    /**
     * With editFocused false, only the bar's visibility changes; delay chooses KeyboardUtils'
     * default-delay variant.
     */
    public void showInput(boolean editFocused, boolean delay) {
        setVisibility(View.VISIBLE);
        if (editFocused) {
            if (!delay) {
                KeyboardUtils.showKeyboard(editItem.getEditText());
            } else {
                KeyboardUtils.showKeyboardDefaultDelay(editItem.getEditText());
            }
        }
    }

    private void onActionClick() {
        switch (actionType) {
            case ACTION_SEND:
                // The untrimmed text is sent, then cleared. Clearing runs afterTextChanged, which
                // switches the button to defaultActionType.
                chatCallback.onSend(editItem.getText().toString());
                editItem.setText("");
                break;
            case ACTION_PANEL:
                showPanel();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_bottombar_action:
                onActionClick();
                break;
            case R.id.chat_bottombar_emoji_btn:
                // Toggles the emoji layout. In both branches onInputTouched is then reported to
                // the callback.
                if (expressionVisible) {
                    hideExpression();
                    hideInput();
                } else {
                    showExpression();
                }
                chatCallback.onInputTouched();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is acted on. Returning false lets the EditText still handle the touch
        // itself, such as focus and cursor placement.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hideExpression();
                hideInput();
                chatCallback.onInputTouched();
                break;
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Snapshot taken before every edit, used to roll the text back when the word limit is
     * exceeded.
     */
    private String lastText = "";

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastText = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text, even whitespace, selects send mode; setActionType then disables the
        // button when the text is blank.
        if (s != null && s.length() > 0) {
            setActionType(ACTION_SEND);
        } else {
            setActionType(defaultActionType);
        }

        if (s != null) {
            // For example, with maxWords 5000, a paste that brings the count to 5003 restores the
            // pre-edit text, passed through SmileUtils.replaceSmiles, and shows a too-long
            // message.
            int wc = NumberFormatUtil.countWords(s.toString());
            if (wc > maxWords) {
                editItem.setText(com.quavovo.kushow.util.SmileUtils.replaceSmiles(getContext(), lastText, 24));
                if (!lastText.isEmpty()) {
                    CharSequence sp = editItem.getText();
                    if (sp instanceof Spannable) {
                        // Moves the cursor to the end of the restored text, but only when the text
                        // is non-empty and a Spannable.
                        Selection.setSelection((Spannable) sp, sp.length());
                    }
                }
                MessageToast.showResource(getContext(), R.string.input_too_long_basic);
            }
        }
    }

    public interface ChatInputListener {

        void onSend(String msg);

        void onInputTouched();
    }
}
