/*
 * Shows the time left in the current song of a RtmpLiveStreamer as mm:ss. The text is refreshed
 * once a second on the handler's thread, from setSource until detach or GONE.
 */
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
    /**
     * UTC keeps the local offset out of the span; hours are not shown, so 3,661,000 ms shows as
     * "01:01".
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

    public TimerTextView(Context context, AttributeSet attr) {
        super(context, attr);

        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.initHandler();
    }

    private void initHandler() {
        // A plain Handler binds to the constructing thread's looper, so run executes there.
        handler = new Handler();
    }

    public void setSource(RtmpLiveStreamer source) {
        this.source = source;

        // Removing first keeps a single tick loop when setSource is called again.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the repeating tick; only setSource starts it again.
        handler.removeCallbacks(this);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE) {
            // Making the view visible again does not restart the tick; setSource must be called.
            handler.removeCallbacks(this);
        }
    }


    public void run() {
        // Text changes only when duration * 1000 exceeds position. For example, duration 5 and
        // position 2000 format 3000 ms, which shows as "00:03".
        long duration = source.getSongDurationSec() * 1000L;
        long position = source.getSongPositionMs();

        if (duration > 0 && duration > position) {
            setText(timeFormat.format(duration - position));
        }

        // Rescheduled whether or not the text changed, so ticking continues after the song ends.
        handler.postDelayed(this, 1000);
    }
}
