package com.quavovo.kushow.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;

/**
 * Small rounded action button. setType picks its label and look: 1 focused, 2 focus, 3 focused
 * each other, 4 bound, 5 bind now, 6 imitate, 7 sign in, 8 signed in, 9 issue, 10 uploading.
 * Types that invite a tap (2, 5, 6, 7, 9) are drawn green, the others gray. It starts as type 2, under the
 * layout's android:text when one is given.
 */
public class FocusBtn extends TextView {

    private static final int COLOR_ACTIVE = 0xff27c2a3;
    private static final int COLOR_INACTIVE = 0xff999999;

    public FocusBtn(Context context) {
        super(context);
        init();
    }

    public FocusBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        int h = DisplayUtil.dpToPx(getContext(), 8);
        int v = DisplayUtil.dpToPx(getContext(), 4);
        setPadding(h, v, h, v);
        // A label the layout gives (a reply button) stays until setType is called.
        CharSequence label = getText();
        setType(2);
        if (label.length() > 0) {
            setText(label);
        }
    }

    public void setType(int type) {
        int text;
        boolean active;
        switch (type) {
            case 1: text = R.string.focused; active = false; break;
            case 3: text = R.string.focus_btn_each_focus; active = false; break;
            case 4: text = R.string.already_binding; active = false; break;
            case 5: text = R.string.bind_now; active = true; break;
            case 6: text = R.string.focus_btn_imitate; active = true; break;
            case 7: text = R.string.focus_btn_sign_in; active = true; break;
            case 8: text = R.string.focus_btn_signed; active = false; break;
            case 9: text = R.string.focus_btn_issue; active = true; break;
            case 10: text = R.string.uploading; active = false; break;
            default: text = R.string.focus; active = true; break;
        }
        int color = active ? COLOR_ACTIVE : COLOR_INACTIVE;
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(DisplayUtil.dpToPx(getContext(), 3));
        bg.setStroke(Math.max(1, DisplayUtil.dpToPx(getContext(), 1)), color);
        setBackground(bg);
        setTextColor(color);
        setText(text);
    }
}
