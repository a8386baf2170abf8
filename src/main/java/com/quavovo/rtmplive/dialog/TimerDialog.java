/*
 * Shows a non-cancelable countdown near the top of the screen and calls a TimeoutListener when it
 * runs out. show() displays 3 and starts a Timer whose CountdownTask decrements remainingSeconds
 * on the Timer thread, posting each value to the UI thread through TimerTextUpdater. Starting from
 * 4, the ticks at 0.5 s, 1.5 s and 2.5 s show 3, 2 and 1. The tick at 3.5 s finds 1, stops the
 * Timer, fires the listener, resets the count to 4 for the next show and dismisses.
 */
package com.quavovo.rtmplive.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.views.ThemedDialog;

import java.util.Timer;
import java.util.TimerTask;

public class TimerDialog extends ThemedDialog {
    TextView countdownText;
    private int remainingSeconds = 4;
    private View contentView;

    public TimerDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        setCancelable(false);
        contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_timer, null);
        countdownText = (TextView) contentView.findViewById(R.id.dialog_timer_tv);


        activity.getWindowManager().getDefaultDisplay();
        Window window = getWindow();
        android.view.WindowManager.LayoutParams layoutparams = window.getAttributes();
        // With Gravity.TOP, y is measured from the top of the screen.
        layoutparams.gravity = Gravity.TOP;
        // The vertical offset is half of the screen width minus 115.33 dp, computed in pixels.
        layoutparams.y = (DisplayUtil.getScreenWidth(HSingApplication.getInstance()) - DisplayUtil.dpToPx(HSingApplication.getInstance(), 115.33f)) / 2;
        getWindow().setAttributes(layoutparams);
        setContentView(contentView);
    }

    private Activity activity;

    @Override
    public void show() {
        super.show();
        updateCountdown(3);
        timer = new Timer();
        // A new Timer is created on each show because the previous one was cancelled when its
        // countdown ended.
        timer.schedule(new CountdownTask(), 500L, 1000L);
    }

    private Timer timer;

    public void updateCountdown(int sec) {
        // TimerTask runs off the UI thread, so text updates are posted to the activity's UI
        // thread.
        this.activity.runOnUiThread(new TimerTextUpdater(this,sec));
    }

    public class CountdownTask extends TimerTask {
        @Override
        public void run() {
            if (remainingSeconds > 1) {
                remainingSeconds=remainingSeconds-1;
                updateCountdown(remainingSeconds);
            } else {
                // The task cancels itself and its Timer before firing. timeoutListener must be
                // set before show(), or this line throws NullPointerException.
                cancel();
                timer.cancel();
                timeoutListener.onTimeout();
                remainingSeconds = 4;
                TimerDialog.this.dismiss();
            }
        }
    }

    public void setTimeoutListener(TimeoutListener listener) {
        timeoutListener = listener;
    }

    public TimeoutListener timeoutListener;

    public interface TimeoutListener {
        void onTimeout();
    }

}
