/*
 * Plays queued gift animations on a view, with a background thread that steps the frames while the
 * UI thread only draws. enqueue adds a GiftTask to a concurrent queue from any thread. run polls
 * that queue every 100 ms, makes the task current, posts a sender banner, plays the animation
 * chosen by type, then posts a hide runnable. Each player loads images synchronously through
 * ImageLoader, updates bitmap, rect, paint or the task's state objects, and calls requestRedraw,
 * so onDraw renders whatever the worker last set. The detached flag, set when the view leaves its
 * window, ends the worker loop and cuts frame loops short.
 */
package com.quavovo.rtmplive.customview;

import JNI.pack.KRoomUserInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GiftAniView extends GiftAniBasicView implements Runnable {

	private Context context;
	/**
	 * Filled by enqueue and drained one task at a time by run; being concurrent, it lets callers
	 * on other threads add gifts while the worker polls.
	 */
	private Queue<GiftTask> pending;
	
	/**
	 * Shared by every player with inJustDecodeBounds set, so decodeResource only fills outWidth
	 * and outHeight without allocating pixels; those sizes, divided by 3, give the target size
	 * passed to ImageLoader.
	 */
	private BitmapFactory.Options decodeOptions;
	private boolean detached = false;
	
	/**
	 * The task the worker is playing and onDraw is drawing. It starts as an empty task of type 0,
	 * which matches no case in onDraw, so nothing is drawn before the first gift.
	 */
	private GiftTask current = new GiftTask();
	GiftAniTitle titleView;
	
	public GiftAniView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		startWorker();
	}
	
	/**
	 * Called from the constructor, so the worker thread runs from construction on; the options and
	 * the queue must exist before the thread starts polling.
	 */
	private void startWorker() {
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = true;
		pending = new ConcurrentLinkedQueue<GiftTask>();
		detached = false;
		new Thread(this).start();
	}
	
	/**
	 * Only stores the arguments. type picks the player in run (1 frames, 2 car, 3 fireworks, 4
	 * hearts), and frameIds is read only by the type 1 player.
	 */
	public void enqueue(KRoomUserInfo info, String userName, int type, int[] frameIds) {
		GiftTask task = new GiftTask();
		task.type = type;
		task.frameIds = frameIds;
		task.userName = userName;
		task.userInfo = info;
		pending.offer(task);
	}

	public void setTitleView(GiftAniTitle titleView){
		this.titleView = titleView;
	}
	
	/**
	 * Drops gifts that have not started; the gift already playing runs to its end.
	 */
	public void clearQueue() {
		pending.clear();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops run's loop at its next check and makes the frame loops in the players break early.
		detached = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// While playing is true the view draws nothing. fadeOut sets it after the last fade step
		// and requestRedraw clears it, so the view stays blank between gifts.
		if (playing)
			return;
		switch (current.type){
		case 1:		//gift_1
		// Types 1 and 2 both draw the shared bitmap into rect; for type 2 that bitmap is the car
		// with its wheels painted in.
		case 2:		//gift_2
			if (bitmap != null && !bitmap.isRecycled()) {
				// Locks the bitmap so a car frame is not drawn while playPorsche is painting
				// wheels onto the same mutable bitmap.
				synchronized(bitmap) {
					canvas.drawBitmap(bitmap, null, rect, paint);
				}
			}
			break;
		case 3: 	//gift_3
			// Fireworks first show the launch frames in static mode, then the four flowers, each
			// sized by its own rect and faded by its own paint.
			if (this.staticMode) {
				if (bitmap != null && !bitmap.isRecycled()) {
					synchronized(bitmap) {
						canvas.drawBitmap(bitmap, null, rect, paint);
					}
				}
			} else {
				FireworksState fw = current.fireworks;
				canvas.drawBitmap(fw.bitmaps[0], null, fw.burstRect1, fw.paints[0]);
				canvas.drawBitmap(fw.bitmaps[1], null, fw.burstRect2, fw.paints[1]);
				canvas.drawBitmap(fw.bitmaps[2], null, fw.burstRect3, fw.paints[2]);
				canvas.drawBitmap(fw.bitmaps[3], null, fw.burstRect4, fw.paints[3]);
			}
			break;
		case 4:		//gift_4
			LoveState love = current.love;
			// Clips to 215 dp while hearts start at y = 225 dp (step in playLove), so each heart
			// begins fully hidden and appears only as it rises into the clip.
			canvas.clipRect(0, 0, viewWidth, DisplayUtil.dpToPx(context, 215));
			for (int i = 0; i < love.frames.length; ++i) {
				// The null check is needed because current is set before playLove loads the frames
				// and builds the matrices, so a draw can arrive while they are still null.
				if (love.frames[i] != null && love.matrices[i] != null)
					canvas.drawBitmap(love.frames[i], love.matrices[i], paint);
			}
			break;
		}
	}
	
	/**
	 * Read only for type 3: true draws the single bitmap, false the four flowers. It is not reset
	 * between gifts; playFireworks sets it on every frame.
	 */
	private boolean staticMode = true;
	
	/**
	 * Every caller runs on the worker thread, so the redraw is posted with postInvalidate rather
	 * than drawn directly.
	 */
	private void requestRedraw() {
		playing = false;
		postInvalidate();
	}
	
	private void setStaticMode(boolean mode) {
		staticMode = mode;
		requestRedraw();
	}
	
	/**
	 * Ten steps of 100 ms: timer 100 gives alpha 229, timer 500 gives 127, timer 1000 gives 0. It
	 * then hides the view through playing and restores alpha 255, so the next gift starts opaque.
	 */
	private void fadeOut() throws InterruptedException {
		int timer = 0;
		
		while (timer < 1000) {
			timer += 100;
			paint.setAlpha((int) (255 * (1.0f - timer * 1.0f / 1000)));
			postInvalidate();
			Thread.sleep(100);
		}
		
		playing = true;
		paint.setAlpha(255);
		postInvalidate();
	}

	@Override
	public void run() {
		try {
			while (!detached) {
				GiftTask next = pending.poll();
				if (next != null) {
					current = next;
					// The banner is posted before the animation and finishAnimation posts the hide
					// after it, so the banner spans the whole play time. A type outside 1 to 4
					// plays nothing but is still shown and hidden.
					showSender(current.userInfo, current.userName);
					try {
						switch (current.type) {
						case 1: playGiftFrames(); break;
						case 2: playPorsche(); break;
						case 3: playFireworks(); break;
						case 4: playLove(); break;
						}
					} catch (InterruptedException e) {
						throw e;
					} catch (Exception e) {
						e.printStackTrace();
					}
					finishAnimation();
				}
				// Polling with a sleep rather than blocking lets the loop notice detached even
				// while the queue is empty.
				Thread.sleep(100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showSender(KRoomUserInfo info, String userName) {
		post(new GiftShowRunnable(this, info, userName));
	}
	
	private void finishAnimation() {
		post(new HideGiftRunnable(this));
	}

	private void playGiftFrames() throws InterruptedException {
		int length = current.frameIds.length;
		
		for (int i = 0; i < length; ++i) {
			if (detached)
				break;
			BitmapFactory.decodeResource(getResources(), current.frameIds[i],
					decodeOptions);
			// Treats a third of each decoded dimension as dp; the division is an integer one, so
			// an outWidth of 600 gives 200 dp.
			ImageSize size = new ImageSize(DisplayUtil.dpToPx(context, decodeOptions.outWidth/3),DisplayUtil.dpToPx(context, decodeOptions.outHeight/3));
			bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + current.frameIds[i],size, HSingApplication.stretchedDisplayOptions);
			// Centers the frame. A frame wider than the view is placed at x = 0 and runs past the
			// right edge. Example: view 720, frame 500 gives left 110.
			float left = (viewWidth - bitmap.getWidth()) / 2;
			if (left < 0)
				left = 0;
			rect.set(left, 0, left + bitmap.getWidth(), bitmap.getHeight());
			requestRedraw();
			Thread.sleep(100);
		}
		
		// The last frame is held for 900 ms before the 1 s fade; the hold and the fade run even
		// when the loop ended early on detach.
		Thread.sleep(900);
		
		fadeOut();
	}

	private void playPorsche() throws InterruptedException {
		
		// The car is requested at 166.67 by 70.3 dp; wheel frames are later painted at fixed dp
		// offsets inside this image.
		ImageSize size = new ImageSize(DisplayUtil.dpToPx(context, 166.67f),DisplayUtil.dpToPx(context, 70.3f));
		bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + current.porsche.image,size, HSingApplication.stretchedDisplayOptions);
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		
		// the wheels are painted onto a mutable copy of the car kept in the memory cache
		Bitmap backupBitmap = ImageLoader.getInstance().getMemoryCache().get("ANI_PORSCHE");
		// The copy is made once and reused by later car gifts while it stays in the memory cache.
		if (backupBitmap == null) {
			backupBitmap = bitmap.copy(bitmap.getConfig(), true);
			ImageLoader.getInstance().getMemoryCache().put("ANI_PORSCHE", backupBitmap);
		}
		bitmap = backupBitmap;
			
		// Every wheel frame is drawn through this canvas straight into the bitmap that onDraw
		// shows.
		Canvas g = new Canvas(bitmap);
		
		int indexTyre = 0, time = 0;
		
		// The car starts at 0.52 of its bitmap size and grows by scaleStep on each moving frame.
		float scale = 0.52f;
		float xOffset = DisplayUtil.dpToPxFloat(context, 2.0f), yOffset = DisplayUtil.dpToPxFloat(context, 0.10f);
		// scaleBase equals 2 * xOffset / (viewWidth + 0.52 * width): the growth per frame spread
		// over the path from off screen to the right edge.
		float scaleBase = 2.0f / ((viewWidth + bitmap.getWidth() * 0.52f) / xOffset);
		// leftEnd is where the car stops: the left edge that would center a car 1.30 times its
		// bitmap width. total counts the frames from -0.52 * width to leftEnd at xOffset each.
		// Example: xOffset 4 px, width 333, view 720 gives leftEnd 143.55 and total = (173.16 +
		// 143.55) / 4 + 0.5, which truncates to 79.
		float leftEnd = (viewWidth - bitmap.getWidth() * 1.30f) / 2.0f;
		int total = (int) ((bitmap.getWidth() * 0.52f + leftEnd) / xOffset + 0.5f);

		int index = 0;
		// The car starts just beyond the left edge at 0.52 scale, with its right side at x = 0.
		rect.set(-bitmap.getWidth() * 0.52f, 0, 0, bitmap.getHeight() * 0.52f);
		while (!detached) {
			size = new ImageSize(DisplayUtil.dpToPx(context, 11.67f),DisplayUtil.dpToPx(context, 22.3f));
			Bitmap wheelback = ImageLoader.getInstance().loadImageSync("drawable://" + current.porsche.backIds[indexTyre],size, HSingApplication.stretchedDisplayOptions);
			
			size = new ImageSize(DisplayUtil.dpToPx(context, 22.3f),DisplayUtil.dpToPx(context, 31.0f));
			Bitmap wheelfront = ImageLoader.getInstance().loadImageSync("drawable://" + current.porsche.foreIds[indexTyre],size, HSingApplication.stretchedDisplayOptions);

			synchronized (bitmap) {
				g.drawBitmap(wheelback, DisplayUtil.dpToPx(context, 0.9f), DisplayUtil.dpToPx(context, 19.0f), p);
				g.drawBitmap(wheelfront, DisplayUtil.dpToPx(context, 72.0f), DisplayUtil.dpToPx(context, 35.8f), p);
			}

			// slow down while driving in, speed up again after the pause
			float offsetInc, offset, scaleStep;
			// In phase one the step falls linearly from 2 * xOffset at index 0 to 0 at index
			// total, so the steps sum to about total * xOffset and the car eases to a stop near
			// leftEnd. In phase two the step rises from 0 toward 3 * xOffset, an average of 1.5 *
			// xOffset, so the car passes viewWidth before index reaches the new total.
			if (time < 200) {
				offsetInc = 2.0f * yOffset + -2.0f * yOffset * index / total;
				offset = 2.0f * xOffset + -2.0f * xOffset * index / total;
				scaleStep = -2.0f * scaleBase * index / total + 2.0f * scaleBase;
			} else {
				offsetInc = 3.0f * yOffset * index / total;
				offset = 3.0f * xOffset * index / total;
				scaleStep = 1.10f * scaleBase * index / total;
			}

			// Past total the car holds still and time counts frames; 200 still frames make the
			// pause.
			if (index <= total) {
				scale += scaleStep;
				rect.set(rect.left + offset, rect.top + offsetInc, offset + rect.left + bitmap.getWidth() * scale, offsetInc + rect.top + bitmap.getHeight() * scale);
			} else {
				++time;
			}

			// This runs once: time becomes 201, which leaves both this branch and phase one
			// behind. index restarts, and total becomes the frames needed to cross from leftEnd to
			// viewWidth, e.g. (720 - 143.55) / 4 + 0.5, which truncates to 144.
			if (time == 200) {
				++time;
				index = 0;
				total = (int) ((viewWidth - leftEnd) / xOffset + 0.5f);
			}
			
			requestRedraw();
			// Wheel frames cycle over the length of foreIds, and backIds is read with the same
			// index.
			if (indexTyre == current.porsche.foreIds.length - 1) {
				indexTyre = 0;
			} else {
				++indexTyre;
			}

			++index;
			// The normal exit: the car's left edge has reached the right side of the view.
			if (rect.left >= viewWidth) {
				break;
			} else {
				Thread.sleep(10);
			}
		}
	}
	
	private void playFireworks() throws InterruptedException {
		FireworksState fw = current.fireworks;
		
		int length = fw.fireworkIds.length;
		// Nine launch frames, 80 ms apart, with no sleep after the last, so the flowers follow at
		// once.
		for (int i = 0; i < length; ++i) {
			if (detached)
				break;
			BitmapFactory.decodeResource(getResources(), fw.fireworkIds[i], decodeOptions);
			ImageSize size = new ImageSize(DisplayUtil.dpToPx(context, decodeOptions.outWidth/3),DisplayUtil.dpToPx(context, decodeOptions.outHeight/3));
			bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + fw.fireworkIds[i],size, HSingApplication.stretchedDisplayOptions);
			float left = (viewWidth - bitmap.getWidth()) / 2;
			if (left < 0)
				left = 0;
			rect.set(left, 0, left + bitmap.getWidth(), bitmap.getHeight());
			setStaticMode(true);
			if (i != length - 1)
				Thread.sleep(80);
		}

		// Fresh paints each run, so every flower starts at alpha 255.
		for (int i = 0; i < 4; ++i) {
			if (detached)
				break;
			BitmapFactory.decodeResource(getResources(), fw.flowerIds[i], decodeOptions);
			ImageSize size = new ImageSize(DisplayUtil.dpToPx(context, decodeOptions.outWidth/3),DisplayUtil.dpToPx(context, decodeOptions.outHeight/3));
			fw.bitmaps[i] = ImageLoader.getInstance().loadImageSync("drawable://" + fw.flowerIds[i],size, HSingApplication.stretchedDisplayOptions);
			fw.paints[i] = new Paint();
			fw.paints[i].setAntiAlias(true);
		}
		
		int count1 = 0, count2 = 0, count3 = 0, count4 = 0;
		int fading1 = 0, fading2 = 0, fading3 = 0, fading4 = 0;
		int advance2 = 0, advance3 = 0, advance4 = 0;
		// Each grow step widens a rect by 2 * leftInc, since both sides move. For example, with
		// leftInc 2 px a 150 px flower reaches full width in 38 frames.
		float leftInc = DisplayUtil.dpToPxFloat(context, 1.0f), topInc = DisplayUtil.dpToPxFloat(context, 0.2f);
		
		// Each rect starts with zero size (left equal to right, top equal to bottom) at half its
		// bitmap size plus a fixed dp offset, so the flower grows outward from that point.
		fw.burstRect1 = new RectF(fw.bitmaps[0].getWidth() / 2 + DisplayUtil.dpToPxFloat(context, 30), fw.bitmaps[0].getHeight() / 2, fw.bitmaps[0].getWidth() / 2 + DisplayUtil.dpToPxFloat(context, 30), fw.bitmaps[0].getHeight() / 2);
		fw.burstRect2 = new RectF(fw.bitmaps[1].getWidth() / 2 + DisplayUtil.dpToPxFloat(context, 100), fw.bitmaps[1].getHeight() / 2 + DisplayUtil.dpToPxFloat(context, 60), fw.bitmaps[1].getWidth() / 2 + DisplayUtil.dpToPxFloat(context, 100), fw.bitmaps[1].getHeight() / 2 + DisplayUtil.dpToPxFloat(context, 60));
		fw.burstRect3 = new RectF(fw.bitmaps[2].getWidth() / 2 + DisplayUtil.dpToPxFloat(context, 150), fw.bitmaps[2].getHeight() / 2 + DisplayUtil.dpToPxFloat(context, 30), fw.bitmaps[2].getWidth() / 2 + DisplayUtil.dpToPxFloat(context, 150), fw.bitmaps[2].getHeight() / 2 + DisplayUtil.dpToPxFloat(context, 30));
		fw.burstRect4 = new RectF(fw.bitmaps[3].getWidth() / 2 + DisplayUtil.dpToPxFloat(context, 200), fw.bitmaps[3].getHeight() / 2 + DisplayUtil.dpToPxFloat(context, 60), fw.bitmaps[3].getWidth() / 2 + DisplayUtil.dpToPxFloat(context, 200), fw.bitmaps[3].getHeight() / 2 + DisplayUtil.dpToPxFloat(context, 60));

		// each flower grows, then sinks and fades; the next one starts once the previous is half grown
		while (!detached && (count1 < 2 || count2 < 2 || count3 < 2 || count4 < 2)) {
			if (count1 < 2) {
				if (fading1 == 0) {
					fw.burstRect1.set(fw.burstRect1.left - leftInc, fw.burstRect1.top - leftInc, fw.burstRect1.right + leftInc, fw.burstRect1.bottom + leftInc);
				}
			}

			// Flower 2 starts once flower 1 is wider than half of flower 1's bitmap height.
			// advance2 latches, so flower 2 keeps growing even after flower 1 resets to zero size.
			if ((fw.burstRect1.width() > fw.bitmaps[0].getHeight() / 2 || advance2 != 0) && count2 < 2 && fading2 == 0) {
				fw.burstRect2.set(fw.burstRect2.left - leftInc, fw.burstRect2.top - leftInc, fw.burstRect2.right + leftInc, fw.burstRect2.bottom + leftInc);
				advance2 = 1;
			}

			if ((fw.burstRect2.width() > fw.bitmaps[1].getHeight() / 2 || advance3 != 0) && count3 < 2 && fading3 == 0) {
				fw.burstRect3.set(fw.burstRect3.left - leftInc, fw.burstRect3.top - leftInc, fw.burstRect3.right + leftInc, fw.burstRect3.bottom + leftInc);
				advance3 = 1;
			}

			if ((fw.burstRect3.width() > fw.bitmaps[2].getHeight() / 2 || advance4 != 0) && count4 < 2 && fading4 == 0) {
				fw.burstRect4.set(fw.burstRect4.left - leftInc, fw.burstRect4.top - leftInc, fw.burstRect4.right + leftInc, fw.burstRect4.bottom + leftInc);
				advance4 = 1;
			}
			
			// At full width, growth stops (fading flag = 1) and the flower sinks by topInc and fades
			// by 12 per frame. The frame after alpha hits 0, it counts one pass and restarts at a
			// new point. Two passes per flower end the loop.
			if (fw.burstRect1.width() >= fw.bitmaps[0].getWidth()) {
				if (fw.paints[0].getAlpha() <= 0) {
					++count1;
					fading1 = 0;
					// The restart point (20 dp, 30 dp) differs from the first (30 dp, 0), so the
					// second burst appears elsewhere.
					fw.burstRect1.set(fw.bitmaps[0].getWidth() / 2 + DisplayUtil.dpToPxFloat(context, 20), fw.bitmaps[0].getHeight() / 2 + DisplayUtil.dpToPxFloat(context, 30), fw.bitmaps[0].getWidth() / 2 + DisplayUtil.dpToPxFloat(context, 20), fw.bitmaps[0].getHeight() / 2 + DisplayUtil.dpToPxFloat(context, 30));
					fw.paints[0].setAlpha(255);
				} else {
					fading1 = 1;
					fw.burstRect1.top += topInc;
					fw.burstRect1.bottom += topInc;
					// Alpha steps 255, 243 and so on down to 3 after 21 steps, since 255 = 21 * 12
					// + 3. This check sets 0 instead of going to -9, and the next frame counts the
					// pass.
					if (fw.paints[0].getAlpha() == 3)
						fw.paints[0].setAlpha(0);
					else
						fw.paints[0].setAlpha(fw.paints[0].getAlpha() - 12);
				}
			}

			if (fw.burstRect2.width() >= fw.bitmaps[1].getWidth()) {
				if (fw.paints[1].getAlpha() <= 0) {
					++count2;
					fading2 = 0;
					// Same cycle as flower 1; flower 2 restarts 60 dp right and 20 dp down from
					// half its bitmap size.
					fw.burstRect2.set(fw.bitmaps[1].getWidth() / 2 + DisplayUtil.dpToPxFloat(context, 60), fw.bitmaps[1].getHeight() / 2 + DisplayUtil.dpToPxFloat(context, 20), fw.bitmaps[1].getWidth() / 2 + DisplayUtil.dpToPxFloat(context, 60), fw.bitmaps[1].getHeight() / 2 + DisplayUtil.dpToPxFloat(context, 20));
					fw.paints[1].setAlpha(255);
				} else {
					fading2 = 1;
					fw.burstRect2.top += topInc;
					fw.burstRect2.bottom += topInc;
					if (fw.paints[1].getAlpha() == 3)
						fw.paints[1].setAlpha(0);
					else
						fw.paints[1].setAlpha(fw.paints[1].getAlpha() - 12);
				}
			}

			if (fw.burstRect3.width() >= fw.bitmaps[2].getWidth()) {
				if (fw.paints[2].getAlpha() <= 0) {
					++count3;
					fading3 = 0;
					fw.burstRect3.set(fw.bitmaps[2].getWidth() / 2 + DisplayUtil.dpToPxFloat(context, 120), fw.bitmaps[2].getHeight() / 2 + DisplayUtil.dpToPxFloat(context, 60), fw.bitmaps[2].getWidth() / 2 + DisplayUtil.dpToPxFloat(context, 120), fw.bitmaps[2].getHeight() / 2 + DisplayUtil.dpToPxFloat(context, 60));
					fw.paints[2].setAlpha(255);
				} else {
					fading3 = 1;
					fw.burstRect3.top += topInc;
					fw.burstRect3.bottom += topInc;
					if (fw.paints[2].getAlpha() == 3)
						fw.paints[2].setAlpha(0);
					else
						fw.paints[2].setAlpha(fw.paints[2].getAlpha() - 12);
				}
			}

			if (fw.burstRect4.width() >= fw.bitmaps[3].getWidth()) {
				if (fw.paints[3].getAlpha() <= 0) {
					++count4;
					fading4 = 0;
					fw.burstRect4.set(fw.bitmaps[3].getWidth() / 2 + DisplayUtil.dpToPxFloat(context, 180), fw.bitmaps[3].getHeight() / 2 + DisplayUtil.dpToPxFloat(context, 30), fw.bitmaps[3].getWidth() / 2 + DisplayUtil.dpToPxFloat(context, 180), fw.bitmaps[3].getHeight() / 2 + DisplayUtil.dpToPxFloat(context, 30));
					fw.paints[3].setAlpha(255);
				} else {
					fading4 = 1;
					fw.burstRect4.top += topInc;
					fw.burstRect4.bottom += topInc;
					if (fw.paints[3].getAlpha() == 3)
						fw.paints[3].setAlpha(0);
					else
						fw.paints[3].setAlpha(fw.paints[3].getAlpha() - 12);
				}
			}

			// Every frame switches onDraw to the four-flower branch, about 12 ms apart plus the
			// work done.
			setStaticMode(false);
			Thread.sleep(12);
		}
	}

	private void playLove() throws InterruptedException {
		LoveState love = current.love;
		int gap = DisplayUtil.dpToPx(context, 25.0f);

		int rowWidth = 0;
		// Hearts stop rising just below topY, one eighth of the view height.
		float topY = viewHeight / 8;
		float step = DisplayUtil.dpToPxFloat(context, 225.0f);
		float[] riseLeft = {0, 0, 0, 0};
		// Each heart rises at its own speed, so they arrive at different times; after release,
		// hearts 2 to 4 take riseStep1.
		float riseStep1 = DisplayUtil.dpToPxFloat(context, 4.0f), riseStep2 = DisplayUtil.dpToPxFloat(context, 4.5f), riseStep3 = DisplayUtil.dpToPxFloat(context, 4.7f), riseStep4 = DisplayUtil.dpToPxFloat(context, 5.2f);
		float swayStep = DisplayUtil.dpToPxFloat(context, 1.5f), bobStep = DisplayUtil.dpToPxFloat(context, 2.8f);

		// Per-frame x moves used only while a heart rises, read in order through bounceTimer; each
		// array's runs of negative and positive steps give that heart its own zigzag.
		float[] sway1 = { -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep,
				swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep,
				swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep,
				-swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep,
				-swayStep, -swayStep, -swayStep, -swayStep, -swayStep,
				swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep };
		float[] sway2 = { -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep,
				swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep,
				swayStep, swayStep, swayStep,
				-swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep,
				swayStep, swayStep, swayStep, swayStep, swayStep,
				swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep };
		float[] sway3 = { -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep,
				swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep,
				swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep,
				-swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep,
				swayStep, swayStep, swayStep, swayStep,
				swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep,
				-swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep,
				-swayStep, -swayStep, -swayStep };
		float[] sway4 = { -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep,
				swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep,
				swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep - swayStep,
				-swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep, -swayStep,
				-swayStep, -swayStep, -swayStep,
				swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep, swayStep };
		// One bob cycle: 6 steps of bobStep down, then 6 up, for a net move of zero, so a
		// bobbing heart always returns to the same height.
		float[] bob = { bobStep, bobStep, bobStep, bobStep, bobStep, bobStep, -bobStep, -bobStep, -bobStep, -bobStep, -bobStep, -bobStep };
		// bounceTimer indexes a heart's sway array and bounceIdx the bob array; arrived marks a
		// heart that has bobbed, and released lets it rise again.
		int[] bounceTimer = { 0, 0, 0, 0 };
		int[] bounceIdx = { 0, 0, 0, 0 };
		boolean[] released = { false, false, false, false };
		boolean[] arrived = { false, false, false, false };

		float[] values = new float[9];
		for (int i = 0; i < love.frames.length; ++i) {
			BitmapFactory.decodeResource(getResources(), love.frameIds[i], decodeOptions);
			// Hearts load at 1.5 times the usual third-of-bounds size.
			ImageSize size = new ImageSize(DisplayUtil.dpToPx(context, 1.5f * decodeOptions.outWidth/3),DisplayUtil.dpToPx(context, 1.5f * decodeOptions.outHeight/3));
			love.frames[i] = ImageLoader.getInstance().loadImageSync("drawable://" + love.frameIds[i],size, HSingApplication.stretchedDisplayOptions);
			rowWidth += love.frames[i].getWidth();
			// The distance to climb: from y = step up to y = -height.
			riseLeft[i] = love.frames[i].getHeight() + step;
		}

		// Centers the row: four hearts with three gaps of width gap between them.
		float left = (viewWidth - (gap * 3 + rowWidth)) / 2;
		// Example: view 720, four 120 px hearts, gap 50 px: left = (720 - 630) / 2 = 45, and the
		// next hearts sit at 215, 385 and 555.
		for (int i = 0; i < love.matrices.length; ++i) {
			love.matrices[i] = new Matrix();
			love.matrices[i].setTranslate(left, step);
			left += love.frames[i].getWidth() + gap;
		}

		// hearts rise one after another, bob at the top until all have arrived, then leave together
		int bobFrames = 0;
		// riseLeft[i] starts at step plus the heart's height and shrinks only while the heart rises.
		// It reaches 0 once the heart has climbed from y = step to y = -height, fully above the top
		// edge.
		while (!detached && (riseLeft[0] > 0 || riseLeft[1] > 0 || riseLeft[2] > 0 || riseLeft[3] > 0)) {
			// values keeps this pre-move position after the update. Each later start check
			// compares the old y of the most recently read heart, so a heart starts once the one
			// read before it has risen half its own height above step.
			love.matrices[0].getValues(values);
			// Parsed as (next step would rise past topY and not yet released) or mid-bob. A nonzero
			// bounceIdx keeps the heart bobbing until its 12-step cycle ends, so a heart is
			// released only on a cycle boundary.
			if (!(values[Matrix.MTRANS_Y] - riseStep1 >= topY) && !released[0] || bounceIdx[0] != 0) {
				// Example: topY 100, step 450, riseStep1 8 px: the heart rises 43 frames to y 106,
				// because 106 - 8 < 100, then bobs between 106 and 139.6 with a bobStep of 5.6 px.
				arrived[0] = true;
				love.matrices[0].setTranslate(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y] + bob[bounceIdx[0]]);
				++bounceIdx[0];
				if (bounceIdx[0] == bob.length)
					bounceIdx[0] = 0;
			} else {
				love.matrices[0].setTranslate(values[Matrix.MTRANS_X] + sway1[bounceTimer[0]], values[Matrix.MTRANS_Y] - riseStep1);
				riseLeft[0] -= riseStep1;
				++bounceTimer[0];
				if (bounceTimer[0] == sway1.length)
					bounceTimer[0] = 0;
			}

			if (values[Matrix.MTRANS_Y] < step - love.frames[0].getHeight() / 2) {
				love.matrices[1].getValues(values);
				if (!(values[Matrix.MTRANS_Y] - riseStep2 >= topY) && !released[1] || bounceIdx[1] != 0) {
					arrived[1] = true;
					love.matrices[1].setTranslate(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y] + bob[bounceIdx[1]]);
					++bounceIdx[1];
					if (bounceIdx[1] == bob.length)
						bounceIdx[1] = 0;
				} else {
					love.matrices[1].setTranslate(values[Matrix.MTRANS_X] + sway2[bounceTimer[1]], values[Matrix.MTRANS_Y] - riseStep2);
					riseLeft[1] -= riseStep2;
					++bounceTimer[1];
					if (bounceTimer[1] == sway2.length)
						bounceTimer[1] = 0;
				}
			}

			if (values[Matrix.MTRANS_Y] < step - love.frames[1].getHeight() / 2) {
				love.matrices[2].getValues(values);
				if (!(values[Matrix.MTRANS_Y] - riseStep3 >= topY) && !released[2] || bounceIdx[2] != 0) {
					arrived[2] = true;
					love.matrices[2].setTranslate(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y] + bob[bounceIdx[2]]);
					++bounceIdx[2];
					if (bounceIdx[2] == bob.length)
						bounceIdx[2] = 0;
				} else {
					love.matrices[2].setTranslate(values[Matrix.MTRANS_X] + sway3[bounceTimer[2]], values[Matrix.MTRANS_Y] - riseStep3);
					riseLeft[2] -= riseStep3;
					++bounceTimer[2];
					if (bounceTimer[2] == sway3.length)
						bounceTimer[2] = 2;
				}
			}

			if (values[Matrix.MTRANS_Y] < step - love.frames[2].getHeight() / 2) {
				love.matrices[3].getValues(values);
				if (!(values[Matrix.MTRANS_Y] - riseStep4 >= topY) && !released[3] || bounceIdx[3] != 0) {
					arrived[3] = true;
					love.matrices[3].setTranslate(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y] + bob[bounceIdx[3]]);
					++bounceIdx[3];
					if (bounceIdx[3] == bob.length)
						bounceIdx[3] = 0;
				} else {
					love.matrices[3].setTranslate(values[Matrix.MTRANS_X] + sway4[bounceTimer[3]], values[Matrix.MTRANS_Y] - riseStep4);
					riseLeft[3] -= riseStep4;
					++bounceTimer[3];
					if (bounceTimer[3] == sway4.length)
						bounceTimer[3] = 3;
				}
			}
			
			// Once all four have arrived, 42 frames of bobbing pass (about 2.1 s at 50 ms); on the
			// next frame all four are released.
			if (arrived[0] && arrived[1] && arrived[2] && arrived[3]) {
				if (bobFrames < 42)
					++bobFrames;
				else {
					released[0] = true;
					released[1] = true;
					released[2] = true;
					released[3] = true;
					
					// Hearts 2 to 4 take heart 1's speed so the four leave at the same rate.
					riseStep4 = riseStep1;
					riseStep3 = riseStep1;
					riseStep2 = riseStep1;
				}
			}
			
			requestRedraw();
			// 50 ms per frame, slower than the car and the fireworks.
			Thread.sleep(50);
		}
	}
	
    /**
     * Fireworks data for one task: nine launch frames shown in order, four flower images, and the
     * bitmaps, rects and paints that playFireworks fills and onDraw reads.
     */
    class FireworksState{
    	
    	FireworksState(){
    	
    	}
    	public Bitmap[] bitmaps = new Bitmap[4];
		public RectF burstRect1;
		public RectF burstRect2;
		public RectF burstRect3;
		public RectF burstRect4;
		public Paint[] paints = new Paint[4];
		public int[] fireworkIds = { R.drawable.ani_fireworks_1,
									 R.drawable.ani_fireworks_2,
									 R.drawable.ani_fireworks_3,
									 R.drawable.ani_fireworks_4,
									 R.drawable.ani_fireworks_5,
									 R.drawable.ani_fireworks_6,
									 R.drawable.ani_fireworks_7,
									 R.drawable.ani_fireworks_8,
									 R.drawable.ani_fireworks_9};

		public int[] flowerIds = { R.drawable.ani_fireworks_flower1,
								   R.drawable.ani_fireworks_flower2,
								   R.drawable.ani_fireworks_flower3,
								   R.drawable.ani_fireworks_flower4};
	}
	
	/**
	 * Car image plus four back and four front wheel frames, stepped through together, one pair per
	 * car frame.
	 */
	class PorscheState{
		public int image;
		public int[] backIds;
		public int[] foreIds;
		
		PorscheState(){
			image = R.drawable.ani_porsche;
			backIds = new int[]{R.drawable.ani_porsche_back1,
								R.drawable.ani_porsche_back2,
								R.drawable.ani_porsche_back3,
								R.drawable.ani_porsche_back4};
			foreIds = new int[]{R.drawable.ani_porsche_fore1,
								R.drawable.ani_porsche_fore2,
								R.drawable.ani_porsche_fore3,
								R.drawable.ani_porsche_fore4};
		}
	}
	
	/**
	 * The four heart ids are fixed here; frames and matrices stay null until playLove loads and
	 * places them.
	 */
	class LoveState{
		public Bitmap[] frames;
		public int[] frameIds;
		public Matrix[] matrices;
		
		LoveState(){
			frames = new Bitmap[4];
			frameIds = new int[]{R.drawable.ani_love_1,
								 R.drawable.ani_love_2,
								 R.drawable.ani_love_3,
								 R.drawable.ani_love_4};
			matrices = new Matrix[4];
		}
	}
	
	/**
	 * One queued gift. Every task builds all three state objects whatever its type, and only the
	 * one matching type is used.
	 */
	class GiftTask{
		public int [] frameIds;
		public String userName;
		public KRoomUserInfo userInfo;
		public int type = 0;
		public FireworksState fireworks = new FireworksState();
		public PorscheState porsche = new PorscheState();
		public LoveState love = new LoveState();
	}
	
//	gift data
	public static class FrameIdTableOne{
		/**
		 * Twenty ids kept in the order listed, which is not the numeric order of their names. If
		 * passed as frameIds, playGiftFrames shows them in index order at 100 ms each: 2 s before
		 * the hold and the fade.
		 */
		public static final int [] ids = new int[]{
			R.drawable.gift_1_10,
			R.drawable.gift_1_21,
			R.drawable.gift_1_23,
			R.drawable.gift_1_24,
			R.drawable.gift_1_25,
			R.drawable.gift_1_26,
			R.drawable.gift_1_27,
			R.drawable.gift_1_28,
			R.drawable.gift_1_29,
			R.drawable.gift_1_11,
			R.drawable.gift_1_12,
			R.drawable.gift_1_13,
			R.drawable.gift_1_14,
			R.drawable.gift_1_15,
			R.drawable.gift_1_16,
			R.drawable.gift_1_17,
			R.drawable.gift_1_18,
			R.drawable.gift_1_19,
			R.drawable.gift_1_20,
			R.drawable.gift_1_22
		};
	};
	
	public static class FrameIdTableTwo{
		/**
		 * Fifteen ids, in listed order; at 100 ms per frame in playGiftFrames they take 1.5 s.
		 */
		public static final int [] ids = new int[]{
			R.drawable.gift_2_10,
			R.drawable.gift_2_17,
			R.drawable.gift_2_18,
			R.drawable.gift_2_19,
			R.drawable.gift_2_20,
			R.drawable.gift_2_21,
			R.drawable.gift_2_22,
			R.drawable.gift_2_23,
			R.drawable.gift_2_24,
			R.drawable.gift_2_11,
			R.drawable.gift_2_12,
			R.drawable.gift_2_13,
			R.drawable.gift_2_14,
			R.drawable.gift_2_15,
			R.drawable.gift_2_16
		};
	};
	
}
