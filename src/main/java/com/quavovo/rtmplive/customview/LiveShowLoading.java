/*
 * Shows a loading background made of two copies of one bitmap stacked vertically and scrolled
 * downward endlessly. The constructor loads the bitmap and starts a background thread, and
 * onLayout sizes both tiles. The thread then moves them every 10 ms and requests a redraw until
 * the view is detached.
 */
package com.quavovo.rtmplive.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.util.DisplayUtil;

/**
 * liveshowActivity  上的加载界面  载入直播间的时候显示
 */
public class LiveShowLoading extends View implements Runnable {

    private Bitmap bitmap;                      //背景图片
    private Paint paint;
    /**
     * Pixels added to both tiles on every 10 ms tick.
     */
    private int scrollStep;                      //滚动速度
    private RectF firstRect;
    private RectF secondRect;
    private Thread scrollThread;
    private boolean detached = false;
    private Context context;

    public LiveShowLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    private void initialize() {
        paint = new Paint();
        paint.setAntiAlias(true);
        scrollStep = DisplayUtil.dpToPx(context, 1.1f);
        bitmap = ImageLoader.getInstance().loadImageSync("drawable://2130838325", HSingApplication.stretchedDisplayOptions);
        // Starts at the bitmap's design size, and onLayout rescales it to the view width.
        firstRect = new RectF(0, 0, 1080, 1130);
        detached = false;
        scrollThread = new Thread(this);
        scrollThread.start();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Reloads the bitmap on becoming visible if it is missing or recycled.
        if (visibility == VISIBLE && (bitmap == null || bitmap.isRecycled())) {
            bitmap = ImageLoader.getInstance().loadImageSync("drawable://2130838325", HSingApplication.stretchedDisplayOptions);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only on the first layout. A 720 px wide view gives a scale of 720 / 1080, a first
        // tile of 720 x 753 and a second tile spanning -753 to 0 directly above it.
        if (secondRect == null) {
            float widthScale = 1.0f * getWidth() / firstRect.width();
            firstRect.right = getWidth();
            firstRect.bottom = widthScale * firstRect.height();
            secondRect = new RectF(0, -firstRect.bottom, getWidth(), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception from drawing, such as with a null bitmap, is printed instead of thrown.
        try {

            canvas.drawBitmap(bitmap, null, firstRect, paint);
            canvas.drawBitmap(bitmap, null, secondRect, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        while (detached == false) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Nothing moves while the view is hidden or before onLayout has created secondRect.
            if (getVisibility() == View.VISIBLE && secondRect != null && firstRect != null) {

                // 两张图首尾相接向下滚动，滚出3/4后接到另一张的上方
                firstRect.top += scrollStep;
                firstRect.bottom += scrollStep;
                secondRect.top += scrollStep;
                secondRect.bottom += scrollStep;
                // With 753 px tiles, the first tile wraps when its top reaches 565. The second
                // tile's top is then -188, so the first tile moves to span -941 to -188.
                if (firstRect.top >= 3 * firstRect.height() / 4) {
                    float height = firstRect.height();
                    firstRect.bottom = secondRect.top;
                    firstRect.top = secondRect.top - height;
                }
                // Uses the first tile's top after any wrap just above.
                if (secondRect.top >= 3 * secondRect.height() / 4) {
                    float height = secondRect.height();
                    secondRect.bottom = firstRect.top;
                    secondRect.top = firstRect.top - height;
                }
                postInvalidate();
            }
        }

    }
}
