/*
 * Full-width overlay that draws a dark disc, a ring, a clockwise progress arc and a centred
 * percentage label, and consumes every touch so views underneath do not react. initPaints fixes
 * all the geometry and paints after inflation. setDownloadProgress turns a percentage into sweep
 * degrees, re-centres the label and posts a redraw; because it uses postInvalidate, the redraw can
 * be requested from a non-UI thread.
 */
package com.quavovo.kushow.views.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;

public class KMusicMaskView extends View{
	
	/**
	 * The radius is static, so it is shared by all instances and rewritten by each instance's
	 * initPaints.
	 */
	public static int radius;  //外圈圆半径
	private int bgColor = 0xb4000000; //背景色
	private int progressColor = 0xff27bfa1;  //进度色
	private int ringColor = 0xff233c43;  //圆圈色
	//画笔
	private Paint bgPaint;
	private Paint progressPaint;
	private Paint textPaint;
	private Paint ringPaint;
	private int x;
	private int y;
	private int strokeWidth;  //圆圈宽度
	private int ringRadius;  //圆圈半径
	private RectF rect;  
	private int textX;
	private int textY;
	private int progress;

	private String processText;  //字符
	private String[] tips;
	
	public KMusicMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initPaints();
	}
	
	//计算坐标，半径，设置画笔颜色，粗细
	private void initPaints(){
		strokeWidth = DisplayUtil.dpToPx(getContext(), 4f);
		radius = DisplayUtil.dpToPx(getContext(), 57.67f);
		x = DisplayUtil.getScreenWidth(getContext()) / 2;
		// y equals x, so the circle's centre is half the screen width from both the left and the
		// top edge. For example, a 1080 px screen gives a centre of (540, 540).
		y = x;
		ringRadius = radius + strokeWidth;
		rect = new RectF(x - radius, y - radius, x + radius, y + radius);
		bgPaint = new Paint();
		bgPaint.setColor(bgColor);
		ringPaint = new Paint();
		ringPaint.setColor(ringColor);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setAntiAlias(true);
		progressPaint = new Paint();
		progressPaint.setColor(progressColor);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setColor(progressColor);
		textPaint.setTextSize(DisplayUtil.dpToPx(getContext(), 34.67f));
		textPaint.setAntiAlias(true);
		processText = "0%";
		textX = (int) ((DisplayUtil.getScreenWidth(getContext()) - textPaint.measureText(processText)) / 2);
		// This baseline centres the text vertically on y by going half the text height below the
		// centre and then backing off by the descent.
		textY = (int) (y  + (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent());
		tips = getResources().getStringArray(R.array.downloading_tips);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(x, y, radius, bgPaint);
		canvas.drawCircle(x, y, radius, ringPaint);
		// The arc starts at -90 degrees, which is 12 o'clock, and sweeps clockwise by progress
		// degrees.
		canvas.drawArc(rect, -90, progress, false, progressPaint);
		canvas.drawText(processText, textX, textY, textPaint);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	public void setDownloadProgress(int progress){
		// Multiplying by 18/5 (3.6) maps 0 to 100 percent onto 0 to 360 degrees, and multiplying
		// before dividing keeps integer precision. For example, 50 gives 180, and 33 gives 594 / 5
		// = 118.
		this.progress = progress * 18 / 5;
		processText = progress + "%";
		// The label is re-measured because its width changes with the number of digits.
		textX = (int) ((DisplayUtil.getScreenWidth(getContext()) - textPaint.measureText(processText)) / 2);
		postInvalidate();
	}
}
