/*
 * Models one floating heart. Each advance moves its bounds up by fallSpeed and sideways by
 * direction times driftSpeed, and grows them until they are as wide as the image. It bounces off
 * the side edges with new random speeds and fades alpha with height. draw paints the image into
 * the bounds with that alpha, and startTime lets the owner hold back when the heart starts moving.
 */
package com.quavovo.qd.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import com.quavovo.kushow.util.DisplayUtil;

import java.util.Random;

public class HeartItem {
	/**
	 * Must be assigned before advance or draw, which both read it.
	 */
	public Bitmap image;
	private RectF bounds;
	private Paint paint;
	/**
	 * Starts fully opaque and also serves as the divisor for the first fallSpeed.
	 */
	private float alpha = 255.0F;
	private final int neutral = 0;
	private final int leftDirection = -1;
	private final int rightDirection = 1;
	private int direction;
	private Random random = new Random();
	private long startTime;
	private int screenWidth;
	private int screenHeight;
	private float fallSpeed;
	private float driftSpeed;
	private int margin;

	public HeartItem(Context context, int screenWidth, int screenHeight) {
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		// Bounds begin as a zero-size rectangle 50dp from the left at the bottom edge, with top
		// and bottom both equal to screenHeight.
		this.bounds = new RectF(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics()), screenHeight,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics()), screenHeight);
		this.margin = DisplayUtil.dpToPx(context, 1.0F);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// E.g. screenHeight 1920 gives 1920 / 255 = 7.53 pixels upward per step.
		this.fallSpeed = (screenHeight / this.alpha);
		// Sideways speed is random between 0.5 and 1.5 pixels per step.
		this.driftSpeed = (new Random().nextFloat() + 0.5F);
		// The starting direction is right or left with equal odds.
		this.direction = (new Random().nextInt(2) != 0 ? rightDirection : leftDirection);
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public void draw(Canvas canvas) {
		this.paint.setAlpha((int) this.alpha);
		canvas.drawBitmap(this.image, null, this.bounds, this.paint);
	}

	public boolean advance() {
		int directionChange;
		if (this.direction == neutral) {
			directionChange = this.random.nextInt(60) == 0 ? 0 + -1 : 0 + 1;

			this.direction *= directionChange;
		}

		this.bounds.left += this.direction * this.driftSpeed;
		this.bounds.top -= this.fallSpeed;
		this.bounds.right += this.direction * this.driftSpeed;
		this.bounds.bottom -= this.fallSpeed;

		// Grows by margin on every side each step, so width gains 2 * margin per step until it
		// reaches the bitmap width.
		if (this.bounds.width() < this.image.getWidth()) {
			this.bounds.left -= this.margin;
			this.bounds.right += this.margin;
			this.bounds.top -= this.margin;
			this.bounds.bottom += this.margin;
		}

		if (this.bounds.left < 0.0F) {
			this.bounds.right += -this.bounds.left;
			this.bounds.left = 0.0F;
			this.direction = rightDirection;
			this.driftSpeed = (new Random().nextFloat() + 0.5F);
			// Here screenHeight / 255 is integer division, e.g. 1920 / 255 = 7, plus a random 0.5
			// to 1.5.
			this.fallSpeed = (this.screenHeight / 255 + new Random().nextFloat() + 0.5F);
		}

		if (this.bounds.right > this.screenWidth) {
			this.bounds.left -= this.bounds.right - this.screenWidth;
			this.bounds.right = this.screenWidth;
			this.direction = leftDirection;
			this.driftSpeed = (new Random().nextFloat() + 0.5F);
			this.fallSpeed = (this.screenHeight / 255 + new Random().nextFloat() + 0.5F);
		}

		// Opacity follows height: 255 at the bottom edge, 127.5 halfway up and 0 at the top.
		this.alpha = (255.0F * this.bounds.top / this.screenHeight);

		if (this.alpha < 0.0F) {
			this.alpha = 0.0F;
		}
		// The heart stays alive only while it has some opacity and its top is on screen.
		return (this.alpha > 0.0F) && (this.bounds.top >= 0.0F);
	}
}
