/*
 * Draws queued CommentItems and keeps itself animating. Each onDraw moves and draws every item,
 * collects those that have scrolled past the left edge, removes them, then posts a CommentRedrawer
 * to invalidate again. The lists are only created in onFinishInflate.
 */
package com.quavovo.qd.live;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 负责评论的绘制
 */
public class CommentView extends View {
	private Runnable redrawTask = new CommentRedrawer(this);
	private ConcurrentLinkedQueue<CommentItem> pendingItems;
	private ArrayList removedItems;

	public CommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		initLists();
	}

	private void initLists() {
		pendingItems = new ConcurrentLinkedQueue<CommentItem>();
		removedItems = new ArrayList();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean inWindow;
		for (CommentItem commentItem : pendingItems) {
			inWindow = commentItem.moveAndCheckVisible();
			// An item is still drawn on the frame in which it is found to have left the view.
			commentItem.draw(canvas);

			if (!inWindow) {
				removedItems.add(commentItem);
			}
		}

		// Items are removed after the loop, collected in removedItems, rather than while
		// iterating.
		pendingItems.removeAll(removedItems);
		removedItems.clear();

		// Redraws every 30 ms while items remain and falls back to once per second when the queue
		// is empty.
		int delayTime = pendingItems.size() == 0 ? 1000 : 30;
		postDelayed(redrawTask, delayTime);
	}
}
