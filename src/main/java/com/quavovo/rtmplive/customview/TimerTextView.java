package com.quavovo.rtmplive.customview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavovo.kushow.filterandrecord.media.RtmpLiveStreamer;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimerTextView extends TextView implements Runnable {
    private RtmpLiveStreamer source;
    private Handler handler;
    SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

    public TimerTextView(Context context, AttributeSet attr) {
        super(context, attr);

        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.initHandler();
    }

    private void initHandler() {
        handler = new Handler();
    }

    public void setSource(RtmpLiveStreamer source) {
        this.source = source;

        // Removing pending callbacks first keeps a single one-second tick chain when the source is
        // set again.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(this);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE) {
            handler.removeCallbacks(this);
        }
    }


    public void run() {
        // Text changes only when position * 1000 exceeds duration. For example, position 5 and
        // duration 2000 format 3000 ms, which shows as "00:03".
        long position = source.getPosition() * 1000L;
        long duration = source.getDuration();

        if (position > 0 && position > duration) {
            setText(timeFormat.format(position - duration));
        }

        // Reschedules itself each second until detach or GONE removes the callback.
        handler.postDelayed(this, 1000);
    }
}
