/*
 * Full-screen, non-cancelable dialog that announces an opened gift. showGift shows the dialog,
 * loads the gift image, writes a two-color line with a congratulation prefix plus the gift name
 * and count, and starts a scale animation on the whole view. animateScale and
 * GiftScaleAnimationListener chain three stages: 0.2 to 1.3, 1.3 to 0.8, then 0.8 to 1.0. The
 * caller's listener on thanksView is the only click handler set up here.
 */
package com.quavovo.rtmplive.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.views.ThemedAlertDialog;
import com.quavovo.rtmplive.model.GiftDialogEveryBean;

public class GiftOpenDialog extends ThemedAlertDialog
{

    private View rootView;
    private ImageView iconView;
    private TextView contentView;
    private TextView thanksView;


    public GiftOpenDialog(Context context, View.OnClickListener listener)
    {
        super(context, R.style.loading_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        rootView = View.inflate(context, R.layout.dialog_opengift, null);
        iconView = (ImageView) rootView.findViewById(R.id.dialog_opengift_icn);
        contentView = (TextView) rootView.findViewById(R.id.dialog_opengift_content);
        thanksView = (TextView) rootView.findViewById(R.id.dialog_opengift_thanks);
        thanksView.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(rootView);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.CENTER;
        window.setAttributes(wmlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public void showGift(GiftDialogEveryBean gift)
    {
        super.show();
        ImageLoader.getInstance().displayImage(gift.getImage(), iconView, HSingApplication.giftDisplayOptions);
        // Example: with a 4-character prefix, gift name Rose and num 3, the text is the prefix
        // followed by Rosex3. sepIndex is 4, so characters 0 to 3 take the first span and 4 to 9
        // the second.
        SpannableStringBuilder builder = buildHighlightText(getContext().getString(R.string.gift_can_congratulation) + gift.getName() + "x" + gift.getNum(),
                                   getContext().getString(R.string.gift_can_congratulation).length());
        contentView.setText(builder);
        animateScale(0.2f, 1.3f, 300);
    }

    final void animateScale(float s, float e, int duration)
    {
        // Scales both axes from s to e around the view's center.
        ScaleAnimation animation = new ScaleAnimation(s, e, s, e, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        // fillAfter keeps the end scale, so each stage starts where the previous one stopped and
        // the final 1.0 stays in place.
        animation.setFillAfter(true);
        // The listener receives s so it can choose the next stage when this one ends.
        animation.setAnimationListener(new GiftScaleAnimationListener(this, s));
        rootView.startAnimation(animation);
    }

    private SpannableStringBuilder buildHighlightText(CharSequence str, int sepIndex)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ForegroundColorSpan blackColorSpan = new ForegroundColorSpan(0xff333333);
        ForegroundColorSpan redColorSpan = new ForegroundColorSpan(0xfff94350);
        // With an empty prefix, sepIndex is 0 and the text gets no color spans.
        if (sepIndex != 0)
        {
            builder.setSpan(blackColorSpan, 0, sepIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(redColorSpan, sepIndex, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
