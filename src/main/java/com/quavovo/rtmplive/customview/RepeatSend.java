/*
 * Shows a countdown label over a filled circle, with an arc that sweeps clockwise from the top.
 * Each attach starts a worker thread that adds 20 degrees every 111 ms while the view is visible
 * and asks for a redraw. onDraw derives both the arc sweep and the label's number from that angle.
 * After a full turn the angle returns to zero and a RepeatSendRunnable is posted to the main
 * thread. reset restarts the count and shows the view, and cancelSend hides it and notifies the
 * listener.
 */
package com.quavovo.rtmplive.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.rtmplive.callback.OnDoneListener;

/**
 * 自定义View   重复发送的时候的数字效果
 */
public class RepeatSend extends TextView implements Runnable {

    private Paint paint;
    private RectF outerRect;
    private RectF innerRect;
    private OnDoneListener cancelListener;
    private volatile boolean detached = false;
    private volatile Thread worker;
    /**
     * Sweep in degrees, from 0 to below 360, read and written only through the synchronized
     * accessors.
     */
    private float angle = 0f;
    private float angleStep;
    private Context context;
    private int viewWidth, viewHeight;

    public RepeatSend(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // 18 steps of 20 degrees at 111 ms each make one turn in about 2 seconds.
        angleStep = 20f;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF27C2A3);
        paint.setStrokeWidth(DisplayUtil.dpToPx(context, 4.67f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        outerRect = new RectF(DisplayUtil.dpToPx(context, 4.67f), DisplayUtil.dpToPx(context, 4.67f), viewWidth - DisplayUtil.dpToPx(context, 4.67f), viewHeight - DisplayUtil.dpToPx(context, 4.67f));
        // Inset by half the stroke width, so the stroked arc reaches about to the view edge.
        innerRect = new RectF(DisplayUtil.dpToPx(context, 2.34f), DisplayUtil.dpToPx(context, 2.34f), viewWidth - DisplayUtil.dpToPx(context, 2.34f), viewHeight - DisplayUtil.dpToPx(context, 2.34f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The number falls from 20 as the angle grows: 0 degrees gives 20, 180 gives 10 and 340
        // gives 1.
        setText(String.format(context.getString(R.string.repeat_send_count), (int) ((1 - getAngle() / 360) * 20)));
        // Restores full opacity after the previous frame left the paint at 179.
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        // Corner radii of half the width and half the height make the fill an oval.
        canvas.drawRoundRect(outerRect, viewWidth / 2, viewHeight / 2, paint);
        paint.setAlpha(179);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(innerRect, 270f, getAngle(), false, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        setAngle(0f);
        // Each attach resets the arc and starts a new worker. A worker stops once detached is
        // true or a newer worker has replaced it.
        worker = new Thread(this);
        worker.start();
    }

    public void reset() {
        setText(String.format(context.getString(R.string.repeat_send_count), 20));
        setAngle(0f);
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
    }

    public void cancelSend() {
        setVisibility(GONE);
        if (cancelListener != null) {
            cancelListener.onDone();
        }
    }

    @Override
    public void run() {
        while (!detached && worker == Thread.currentThread()) {
            try {
                Thread.sleep(111);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (getVisibility() == View.VISIBLE) {
                postInvalidate();
                // Locking keeps the increment and the wrap together against reset on the UI
                // thread, since the accessors share this lock.
                synchronized (this) {
                    setAngle(getAngle() + angleStep);
                    // 转满一圈后回到主线程处理
                    if (getAngle() >= 360f) {
                        setAngle(0f);
                        post(new RepeatSendRunnable(this));
                    }
                }
            }
        }
    }

    public void setOnCancleListener(OnDoneListener listener) {
        this.cancelListener = listener;
    }

    private synchronized void setAngle(float angle) {
        this.angle = angle;
    }

    private synchronized float getAngle() {
        return this.angle;
    }
}
