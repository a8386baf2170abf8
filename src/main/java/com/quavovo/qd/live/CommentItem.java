/*
 * Holds one scrolling comment: its text, paint, nine-patch background and bounds. Each move shifts
 * x and the bounds left by speed pixels, and the item stays visible while the right edge of its
 * bounds is at or past 0.
 */
package com.quavovo.qd.live;

import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 关于评论的封装类
 */
public class CommentItem {
	public int baseY;
	private Rect bounds;
	public String text;
	public int x;
	public int speed;
	public int drawX;
	private NinePatch background;
	private Paint paint;

	/**
	 * 位置之类的改动
	 */
	public boolean moveAndCheckVisible() {
		this.x -= this.speed;
		this.drawX = this.x;

		this.bounds.left -= this.speed;
		this.bounds.right -= this.speed;
		// With speed 5 and right at 3, the next move gives -2 and the item is reported gone.
		return this.bounds.right >= 0;
	}

	public void draw(Canvas canvas) {
		this.background.draw(canvas, this.bounds);
		canvas.drawText(this.text, this.drawX, this.baseY, this.paint);
	}
}
