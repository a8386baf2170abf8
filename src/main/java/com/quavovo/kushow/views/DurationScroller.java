/*
 * Scroller whose timed scrolls last durationScale times the requested duration.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

    private double durationScale = 1.0;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setDurationScale(double scale) {
        durationScale = scale;
    }

    public double getDurationScale() {
        return durationScale;
    }

    /**
     * Example: 250 ms runs 500 ms at scale 2.0 and 125 ms at 0.5; the int cast truncates, so 3 ms
     * at 0.5 gives 1 ms.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Scale the received duration
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }
}
