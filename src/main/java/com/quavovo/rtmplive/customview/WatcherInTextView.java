/*
 * Shows a notice that a user entered the room. setText colours the name and the room-entry string,
 * slides the view in unless it is already showing, and schedules run 2 s later. run fades the view
 * out. HideAnimationListener hides it when the fade ends unless new text arrived in the meantime,
 * and it shares pending and entering with this view.
 */
package com.quavovo.rtmplive.customview;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.quavovo.kushow.R;

public class WatcherInTextView extends TextView implements Runnable {
    /**
     * pending: text is shown and its hide is not yet due; entering: the view is in or sliding in,
     * so no new slide-in starts.
     */
    boolean pending, entering = false;

    private Context context;
    private Handler handler;

    public WatcherInTextView(Context context, AttributeSet attr) {
        super(context, attr);

        this.context = context;
        this.handler = new Handler();
    }

    public void setText(String msg) {
        // Set first so a fade that ends now leaves the view visible.
        pending = true;

        clearAnimation();
        // The trailing space separates the name from the room-entry text.
        super.setText(buildMessage(msg + " "));
        setVisibility(VISIBLE);

        // Once in, later names replace the text in place without sliding again.
        if (!entering) {
            slideIn();
        }

        // Each call restarts the 2 s timer, so rapid arrivals keep the notice up until 2 s after
        // the last one.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 2000);
    }

    private SpannableStringBuilder buildMessage(CharSequence user) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(user + context.getString(R.string.enter_room));
        final ForegroundColorSpan userSpan = new ForegroundColorSpan(0xFFFFF077);
        final ForegroundColorSpan contentSpan = new ForegroundColorSpan(0xFFFFFFFF);

        // The name span covers user including its trailing space; the second span covers exactly
        // the room-entry string after it.
        ssb.setSpan(userSpan, 0, user.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(contentSpan, user.length(), user.length() + context.getString(R.string.enter_room).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public void run() {
        pending = false;
        fadeOut();
    }

    private void slideIn() {
        entering = true;
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        anim.setDuration(300);
        startAnimation(anim);
    }

    private void fadeOut() {
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(300);
        // Opacity starts at 1 right away, without waiting for the first frame.
        anim.setFillBefore(true);
        anim.setAnimationListener(new HideAnimationListener(this));
        startAnimation(anim);
    }
}
