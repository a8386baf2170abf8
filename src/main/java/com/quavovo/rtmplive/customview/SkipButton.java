/*
 * A round countdown button. start shows it and launches a worker thread that adds angleStep to the
 * angle every frameDelay ms and asks for a redraw, so 360 degrees take about 3 s. onDraw fills a
 * translucent rounded background and draws the arc still left from the top. It also sets the text
 * to a count from 4 down to 1. At 360 the worker posts SkipButtonRunnable once, and cancel hides
 * the view and calls the cancel listener.
 */
package com.quavovo.rtmplive.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.rtmplive.callback.OnDoneListener;

//跳过按钮
public class SkipButton extends TextView implements Runnable {
    /**
     * 记录动画角度
     */
    private float angle = 0f;

    /**
     * 视图宽高
     */
    private int viewWidth, viewHeight;

    /**
     * 是否停止动画，当退出该页面应当关闭动画
     */
    private volatile boolean detached = false;
    private Context context;

    /**
     * 每帧动画的角度大小和每帧的延迟，控制播放速度
     */
    private float angleStep, frameDelay;

    private Paint paint;
    private RectF bounds, arcBounds;

    private OnDoneListener cancelListener;

    private volatile Thread worker;

    public SkipButton(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;

        this.angleStep = 4f;
        // 4 * 3000 / 360 is about 33.3 ms per 4 degree step, so 90 steps cover the circle in about
        // 3 s.
        this.frameDelay = angleStep * 3000f / 360f;

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        // 2 dp stroke for the countdown arc.
        this.paint.setStrokeWidth(DisplayUtil.dpToPx(context, 2f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // bounds covers the whole view for the background; arcBounds is inset 1.1 dp per side so
        // the 2 dp stroke stays inside the view.
        this.bounds = new RectF(0, 0, viewWidth, viewHeight);
        this.arcBounds = new RectF(0 + DisplayUtil.dpToPx(context,1.1f), 0 + DisplayUtil.dpToPx(context,1.1f),
                viewWidth - DisplayUtil.dpToPx(context,1.1f), viewHeight - DisplayUtil.dpToPx(context,1.1f));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Angle 0 to 90 shows 4, up to 180 shows 3, and so on down to 1 at 360; angle 180 gives
        // (int)(4 * 0.5) + 1 = 3, and min caps angle 0 at 4.
        setText(String.format(context.getString(R.string.skip_button_count), Math.min(4, (int) (4 * (1 - getAngle() / 360f)) + 1)));

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xB2FFFFFF);
        // Corner radii of half the width and height round the ends into a pill or circle.
        canvas.drawRoundRect(bounds, viewWidth / 2, viewHeight / 2, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xB327C2A3);
        float angle = getAngle();
        // Starts at 270 degrees (the top) plus the angle and sweeps what is left, so the gap grows
        // clockwise from the top; at 360 the sweep is 0.
        canvas.drawArc(arcBounds, 270f + angle, 360f - angle, false, paint);


        // Text is drawn last, over the background and arc.
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The worker leaves its loop on its next check and is not interrupted.
        this.detached = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A re-attached button starts from a full circle, but no worker runs until start is
        // called.
        this.detached = false;
        setAngle(0f);
    }

    public void start() {
        setText(String.format(context.getString(R.string.skip_button_count), 4));
        setAngle(0f);

        if (getVisibility() == GONE) {
            setVisibility(View.VISIBLE);
        }

        // A new worker replaces the old one, which exits on its next check of worker.
        worker = new Thread(this);
        worker.start();
    }

    public void cancel() {
        // Hiding stops the angle from advancing, because the worker only steps while the view is
        // VISIBLE.
        setVisibility(GONE);

        if (cancelListener != null) {
            cancelListener.onDone();
        }
    }

    /**
     * Runs until detach or until start launches a newer worker. Time advances only while the
     * view is VISIBLE.
     */
    public void run() {
        while (!detached && worker == Thread.currentThread()) {
            try {
                // frameDelay is cast to long, so each frame waits 33 ms.
                Thread.sleep((long) frameDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // worker is checked again after the sleep because start may have replaced it
            // meanwhile; angle goes through synchronized accessors because this thread and the UI
            // thread both use it.
            if (worker == Thread.currentThread() && getVisibility() == VISIBLE && getAngle() < 360f) {
                // Safe to call off the UI thread; onDraw runs later on the UI thread and reads the
                // angle then.
                postInvalidate();
                setAngle(getAngle() + angleStep);
                // Once at 360 the angle is clamped there and the runnable is posted once; later
                // ticks leave it until the angle is reset.
                if (getAngle() >= 360f) {
                    setAngle(360f);
                    // post runs the runnable on the UI thread.
                    post(new SkipButtonRunnable(this));
                }
            }
        }
    }

    public void setOnCancleListener(OnDoneListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Synchronized with getAngle so the worker and onDraw see one value.
     */
    private synchronized void setAngle(float angle) {
        this.angle = angle;
    }

    private synchronized float getAngle() {
        return this.angle;
    }
}
