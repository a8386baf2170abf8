package com.quavovo.kushow.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback.Callbacks;

/**
 * A dialog with a title, a body that the subclass inflates in initView, and a negative (left) and
 * a positive (right) button. A button shows only once its text is set, and the negative one only
 * for the CONFIRM type. A press dismisses the dialog first, then calls the button's listener.
 */
public abstract class CustomDialog extends Dialog implements View.OnClickListener {

    public enum DialogType {
        /** One button: the positive one. */
        ALERT,
        /** Both buttons. */
        CONFIRM
    }

    protected Context context;
    protected DialogType dialogType = DialogType.CONFIRM;

    private CharSequence title;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private Callbacks.OnSelectListener positiveListener;
    private Callbacks.OnSelectListener negativeListener;
    private int contentGravity;

    private TextView titleView;
    private ViewGroup bodyLayout;
    private Button positiveButton;
    private Button negativeButton;

    public CustomDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    /**
     * Inflates the body with setContentView(layoutResID); it runs in onCreate.
     */
    public abstract void initView();

    /**
     * Hook for listeners of the body's own views; it runs right after initView.
     */
    protected void initEvents() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.custom_dialog);
        titleView = (TextView) findViewById(R.id.custom_dialog_title);
        bodyLayout = (ViewGroup) findViewById(R.id.custom_dialog_body);
        negativeButton = (Button) findViewById(R.id.custom_dialog_negative);
        positiveButton = (Button) findViewById(R.id.custom_dialog_positive);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        initView();
        initEvents();
        applyTitle();
        applyButtons();
        applyContentGravity();
    }

    /**
     * The layout goes into the body, between the title and the buttons.
     */
    @Override
    public void setContentView(int layoutResID) {
        bodyLayout.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResID, bodyLayout, true);
    }

    /**
     * setTitle(int) of Dialog reads the string and ends here as well.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        applyTitle();
    }

    public void setPositiveButton(CharSequence text, Callbacks.OnSelectListener listener) {
        positiveText = text;
        positiveListener = listener;
        applyButtons();
    }

    public void setNegativeButton(CharSequence text, Callbacks.OnSelectListener listener) {
        negativeText = text;
        negativeListener = listener;
        applyButtons();
    }

    /**
     * Turns the dialog into the ALERT type, which hides the negative button.
     */
    public void setSingleButton() {
        dialogType = DialogType.ALERT;
        applyButtons();
    }

    /**
     * Gravity of the body's text view, R.id.dialog_content; 0 leaves the layout's own.
     */
    public void setContentGravity(int gravity) {
        contentGravity = gravity;
        applyContentGravity();
    }

    @Override
    public void onClick(View v) {
        boolean positive = v == positiveButton;
        Callbacks.OnSelectListener listener = positive ? positiveListener : negativeListener;
        dismiss();
        if (listener != null) {
            listener.onSelect(this, positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
    }

    private void applyTitle() {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    private void applyButtons() {
        if (positiveButton == null) {
            return;
        }
        positiveButton.setText(positiveText);
        positiveButton.setVisibility(positiveText == null ? View.GONE : View.VISIBLE);
        negativeButton.setText(negativeText);
        boolean showNegative = dialogType == DialogType.CONFIRM && negativeText != null;
        negativeButton.setVisibility(showNegative ? View.VISIBLE : View.GONE);
    }

    private void applyContentGravity() {
        // Looked up only once the body exists; an earlier lookup would build the window too soon.
        View content = bodyLayout == null ? null : bodyLayout.findViewById(R.id.dialog_content);
        if (contentGravity != 0 && content instanceof TextView) {
            ((TextView) content).setGravity(contentGravity);
        }
    }
}
