/*
 * Small circular progress indicator that draws a stroked track circle, a clockwise arc starting at
 * 12 o'clock and a percentage label. Paints are created after inflation, and a
 * ProgressLayoutListener given this view is registered on the view tree. updateLayout derives the
 * centre, radius, arc bounds and text position from the current size. arcBounds stays null until
 * updateLayout has run. setDownloadProgress turns a percentage into sweep degrees and posts a
 * redraw.
 */
package com.quavovo.kushow.views.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavovo.kushow.util.DisplayUtil;

public class ProgressView extends View{
	
	private int bgColor = 0xff233c43;
	private int progressColor = 0xff26c09f;
	private int trackColor = 0x9a000000;
	
	private Paint bgPaint;
	private Paint progressPaint;
	private Paint textPaint;
	private Paint trackPaint;
	private int centerX;
	private int centerY;
	private int strokeWidth;
	
	private int radius;
	
	private RectF arcBounds;  
	private int textX;
	private int textY;

	private int progress;
	private String progressText;
	
	/**
	 * This field is static, so one value shifts the label left in every ProgressView at once.
	 */
	public static int textOffset;    //字符偏移量
	
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initPaints();
	}
	
	private void initPaints(){
		bgPaint = new Paint();
		bgPaint.setColor(bgColor);
		trackPaint = new Paint();
		trackPaint.setColor(trackColor);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setAntiAlias(true);
		progressPaint = new Paint();
		progressPaint.setColor(progressColor);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setColor(progressColor);
		textPaint.setTextSize(DisplayUtil.dpToPx(getContext(), 10));
		textPaint.setAntiAlias(true);
		progressText = "0%";
		
		getViewTreeObserver().addOnGlobalLayoutListener(new ProgressLayoutListener(this));
	}
	
	/**
	 * This reads getWidth and getHeight, so it only gives real values after layout. The radius
	 * leaves one stroke width inside the edge; for example, a width of 100 px with a 6 px stroke
	 * gives a radius of 44.
	 */
	final void updateLayout(){
		strokeWidth = DisplayUtil.dpToPx(getContext(), 2f);
		progressPaint.setStrokeWidth(strokeWidth);
		trackPaint.setStrokeWidth(strokeWidth);
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		radius = getWidth() / 2 - strokeWidth;
		arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		textX = (int) ((getWidth() - textPaint.measureText(progressText)) / 2);
		// The baseline is placed half the text height below the centre and then raised by the
		// descent, which centres the text vertically.
		textY = (int) (centerY + (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(centerX, centerY, radius, trackPaint);
		canvas.drawArc(arcBounds, -90, progress, false, progressPaint);
		// The label position is recomputed on every draw so a new textOffset takes effect without
		// any setter.
		textX = (int) ((getWidth() - textPaint.measureText(progressText)) / 2 - textOffset);
		canvas.drawText(progressText, textX, textY, textPaint);
	}
	
	/**
	 * Consumes every touch.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	public void setDownloadProgress(int progress){
		// Each percent is 3.6 degrees, computed in integers by multiplying before dividing. For
		// example, 25 gives 90, a quarter circle.
		this.progress = progress * 18 / 5;
		progressText = progress + "%";
		textX = (int) ((getWidth() - textPaint.measureText(progressText)) / 2 - textOffset);   //居中
		postInvalidate();
	}
}
