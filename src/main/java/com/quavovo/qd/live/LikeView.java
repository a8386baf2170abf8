/*
 * Animates floating hearts. addHeart builds a HeartItem with a loaded bitmap and a start time
 * spaced 200 ms after the last queued heart. A thread started on attach calls postInvalidate about
 * every 10 ms while hearts exist, and onDraw advances and draws each heart whose start time has
 * passed, then removes those that report they are gone. Detaching ends the thread loop and drops
 * both lists, which the next attach rebuilds. Hearts are added only while setIsShow(true) is in
 * effect.
 */
package com.quavovo.qd.live;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Random;

public class LikeView extends View implements Runnable {
	private Context context;
	private volatile ArrayList<HeartItem> hearts;
	private ArrayList expiredHearts;
	private int[] heartDrawables =
			new int[] {R.drawable.icn_praise_1, R.drawable.icn_praise_2, R.drawable.icn_praise_3, R.drawable.icn_praise_4, R.drawable.icn_praise_5};
	private Thread animThread;
	private boolean showing = false;
	private volatile boolean stopped = false;

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.stopped = false;
		// Detaching sets both lists to null, so they are rebuilt here on reattach.
		if (this.hearts == null || this.expiredHearts == null) {
			initLists();
		}
		// A new thread is started on each attach; the stopped flag set on detach ends its loop.
		this.animThread = new Thread(this);
		this.animThread.start();
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.stopped = true;
		this.hearts.clear();
		this.hearts = null;
		this.expiredHearts.clear();
		this.expiredHearts = null;
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		initLists();
	}

	private void initLists() {
		hearts = new ArrayList<HeartItem>();
		expiredHearts = new ArrayList();
	}

	public void clearHearts() {
		hearts.clear();
	}

	public void setIsShow(boolean isShow) {
		this.showing = isShow;
		if (!this.showing) {
			// Hiding also discards every heart already queued.
			this.hearts.clear();
		}
	}

	public synchronized void addHeart() {
		if (this.showing) {
			// The view's current width and height become the heart's movement limits.
			HeartItem heart = new HeartItem(this.context, getWidth(), getHeight());
			Random rand = new Random();

			// The bitmap is loaded synchronously, sized to 30dp by 30dp.
			ImageSize targetSize = new ImageSize(DisplayUtil.dpToPx(this.context, 30.0F), DisplayUtil.dpToPx(this.context, 30.0F));
			heart.image = ImageLoader.getInstance().loadImageSync("drawable://2130838240", targetSize, HSingApplication.stretchedDisplayOptions);
			try {
				// Spaces hearts 200 ms after the last one but never earlier than 200 ms from now,
				// e.g. last at 1000 and now 1500 gives 1200, replaced by 1700. On an empty list
				// get(-1) throws and the heart starts at once.
				heart.setStartTime(hearts.get(hearts.size() - 1).getStartTime() + 200L);
				if (heart.getStartTime() < System.currentTimeMillis()) {
					heart.setStartTime(System.currentTimeMillis() + 200L);
				}
			} catch (Exception e) {
				heart.setStartTime(System.currentTimeMillis());
			}

			hearts.add(heart);
		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// Enables anti-aliasing and bitmap filtering for everything drawn on this canvas.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
							| Paint.FILTER_BITMAP_FLAG));
			long time = System.currentTimeMillis();
			boolean inWindow;
			for (HeartItem heart : hearts) {
				// Hearts whose start time is still ahead are neither moved, drawn nor expired.
				if (heart.getStartTime() < time) {
					try {
						inWindow = heart.advance();
						heart.draw(canvas);
					} catch (Exception e) {
						e.printStackTrace();
						// A heart whose advance or draw throws is treated as gone and removed.
						inWindow = false;
					}

					if (!inWindow) {
						expiredHearts.add(heart);
					}
				}
			}

			// Expired hearts are removed after the loop rather than while iterating.
			hearts.removeAll(expiredHearts);
			expiredHearts.clear();
		} catch (Exception e) {
		}
	}

	public void run() {
		while (!this.stopped) {
			try {
				// The 10 ms sleep caps redraw requests at about 100 per second.
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The volatile field is read once, so a detach that sets it to null between the check
			// and the size call cannot affect this pass.
			ArrayList<HeartItem> current = this.hearts;
			if ((current != null) && (current.size() != 0))
				postInvalidate();
		}
	}
}
