/*
 * Horizontal indicator that draws a scale bitmap, a bar bitmap sliding left or right of centre,
 * and a translucent highlight between the centre and the bar. Bitmaps, rects and the paint are
 * created after inflation or in the one-argument constructor. A MoveVoiceLayoutListener given this
 * view is also registered on the view tree. trackRect, viewWidth, scale and barWidth are
 * package-visible fields that setProgress and onDraw read for positions.
 */
package com.quavovo.kushow.views.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavovo.kushow.R;

public class MoveVoiceProgressView extends View{

	RectF trackRect;    //刻度的位置
	RectF progressRect;//指示条的位置
	RectF highlightRect;//高亮区域
	private Bitmap trackBitmap;
	private Bitmap progressBitmap;
	private Paint highlightPaint;
	int viewWidth;
	float scale;
	float barWidth;
	
	public MoveVoiceProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MoveVoiceProgressView(Context context) {
		super(context);
		initResources();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initResources();
	}
	
	private void initResources(){
		trackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kedu, null);
		progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jindu, null);
		trackRect = new RectF();
		progressRect = new RectF();
		highlightRect = new RectF();
		highlightPaint = new Paint();
		highlightPaint.setColor(0x33ffffff);
		getViewTreeObserver().addOnGlobalLayoutListener(new MoveVoiceLayoutListener(this));
	}

	public void setProgress(int progress){
		// p = 1000 - progress, so a progress of 1000 centres the bar, lower values move it right
		// and higher values move it left. Each 50 units shifts the bar by scale pixels; for
		// example, a progress of 900 gives p = 100 and a shift of 2 * scale to the right.
		int p = (progress - 1000) * -1;
		// (viewWidth - barWidth) / 2 centres the bar when p is 0.
		progressRect.left =  (viewWidth - barWidth) / 2 + (p / 50f) * scale;  //左右移动
		progressRect.right = progressRect.left + barWidth;
		// When p is 0 the highlight is empty. Otherwise it spans from the view's centre to the
		// bar's centre, on whichever side the bar is.
		if(p == 0){
			highlightRect.right = 0;
			highlightRect.left = 0;
		}else if(p < 0){
			highlightRect.right = viewWidth / 2f;
			highlightRect.left = progressRect.right - barWidth / 2f;
		}else{
			highlightRect.left = viewWidth / 2f;
			highlightRect.right = progressRect.left + barWidth / 2f;
		}
		// This uses invalidate rather than postInvalidate, so the method must be called on the UI
		// thread.
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn while viewWidth is 0.
		if(viewWidth == 0){
			return;
		}
		canvas.drawBitmap(trackBitmap, null, trackRect, null);  //刻度线
		canvas.drawBitmap(progressBitmap, null, progressRect, null);  //指示条
		// The highlight is drawn last, over both bitmaps.
		canvas.drawRect(highlightRect, highlightPaint);   //背景色
	}
}
