/*
 * Draws a green ring that a worker thread grows clockwise from the top. Each time the ring closes,
 * the count rises by one and an event is posted, until the count reaches total. setProgress sets
 * the target and resets the ring. The worker, started in the constructor, shares count, total and
 * sweepAngle with it under the view's lock. The worker adds angleStep every 100 ms and calls
 * postInvalidate. It ends when the view is detached.
 */
package com.quavovo.rtmplive.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.util.DisplayUtil;

/**
 * 环形进度控件：弧线每转满一圈计数加一，直到达到总数
 */
public class FlowerButton extends View implements Runnable
{
    private RectF arcBounds;
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private float sweepAngle = 0;
    private int count = 0;
    private volatile boolean stopped = false;
    private int total = 0;
    /**
     * Degrees added per 100 ms tick. At 0.3, one full lap takes 1200 ticks, or 120 s.
     */
    private float angleStep;
	private Context context;

    public FlowerButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setColor(0xFF49FF74);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DisplayUtil.dpToPx(context, 2f));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        angleStep = 0.3f;
        stopped = false;
        // The worker starts at construction, not on attach, and runs until onDetachedFromWindow
        // sets stopped.
        new Thread(this).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Insets the arc by half the 2 dp stroke on every side so the stroke is not clipped at the
        // edges.
        arcBounds = new RectF(DisplayUtil.dpToPx(context, 2f) / 2, DisplayUtil.dpToPx(context, 2f) / 2, viewWidth - DisplayUtil.dpToPx(context, 2f) / 2, viewHeight - DisplayUtil.dpToPx(context, 2f) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Starts at -90 degrees (12 o'clock) and sweeps clockwise by sweepAngle.
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        stopped = true;
    }

    /**
     * Holds the same lock as the worker's loop body, so total, count and sweepAngle change
     * together.
     */
    public synchronized void setProgress(int count, int total)
    {
        this.total = total;
        // count is clamped to total, and the lap restarts from zero.
        setCount(count <= total ? count : total);
        sweepAngle = 0;
    }

    public synchronized void setCount(int count)
    {
        this.count = count;
        // Each count change, including those made on the worker thread, posts a ResponseEvent with
        // code -9.
        EventDispatcher.getInstance().post(new EventDispatcher.ResponseEvent(-9));
    }

    public synchronized int getCount()
    {
        return count;
    }

    @Override
    public void run()
    {
        while (!stopped)
        {
            synchronized (this)
            {
                // Once count reaches total, the ring stops growing, but the loop keeps polling
                // every 100 ms.
                if (getCount() < total)
                {
                    sweepAngle += angleStep;
                    // A full lap resets the ring and adds one to the count.
                    if (sweepAngle >= 360)
                    {
                        sweepAngle = 0;
                        setCount(getCount() + 1);
                    }
                    postInvalidate();
                }
            }
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}
